/*
 * Maps a switch value to the edited key's trigger mode: true gives ToggleHold and false gives
 * Momentary. The updated copy of the key captured at construction is passed to onUpdate.
 */
package com.android.xcompute.synos.feature.play.editor.ui.dialog

import com.android.xcompute.synos.core.model.input.KeyTriggerMode
import com.android.xcompute.synos.core.model.input.VirtualKey

internal class ToggleHoldChange(
    private val onUpdate: (VirtualKey) -> Unit,
    private val editingKey: VirtualKey
) : (Boolean) -> Unit {
    override fun invoke(toggleHold: Boolean) {
        onUpdate(
            editingKey.copy(
                triggerMode = if (toggleHold) KeyTriggerMode.ToggleHold
                else KeyTriggerMode.Momentary
            )
        )
    }
}

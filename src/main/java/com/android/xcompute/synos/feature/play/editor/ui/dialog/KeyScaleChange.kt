/*
 * Turns a new scale value into a copy of the key captured at construction, with only its
 * transform's scale replaced, and passes that copy to onUpdate.
 */
package com.android.xcompute.synos.feature.play.editor.ui.dialog

import com.android.xcompute.synos.core.model.input.VirtualKey

internal class KeyScaleChange(
    private val onUpdate: (VirtualKey) -> Unit,
    private val editingKey: VirtualKey
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        onUpdate(editingKey.copy(transform = editingKey.transform.copy(scale = value)))
    }
}

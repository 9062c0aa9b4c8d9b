/*
 * Applies a chosen keyboard binding option to the edited key through applyKeyboardBinding, passes
 * the result to onUpdate, and then clears a shared Boolean state.
 */
package com.android.xcompute.synos.feature.play.editor.ui.dialog

import androidx.compose.runtime.MutableState
import com.android.xcompute.synos.core.model.input.VirtualKey
import com.android.xcompute.synos.feature.play.editor.logic.KeyboardBindingOption
import com.android.xcompute.synos.feature.play.editor.logic.applyKeyboardBinding

internal class KeyboardBindingApply(
    private val onUpdate: (VirtualKey) -> Unit,
    private val editingKey: VirtualKey,
    private val state: MutableState<Boolean>
) : (KeyboardBindingOption) -> Unit {
    override fun invoke(option: KeyboardBindingOption) {
        onUpdate(editingKey.applyKeyboardBinding(option))
        // Runs only after onUpdate returns, so if onUpdate throws, the flag stays true.
        state.value = false
    }
}

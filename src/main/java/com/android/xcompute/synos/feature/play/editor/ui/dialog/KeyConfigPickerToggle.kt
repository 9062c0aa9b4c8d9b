/*
 * Click handler that flips a shared Boolean state each time it runs; for example, false becomes
 * true and a second click makes it false again.
 */
package com.android.xcompute.synos.feature.play.editor.ui.dialog

import androidx.compose.runtime.MutableState

internal class KeyConfigPickerToggle(
    private val state: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        state.value = !state.value
    }
}

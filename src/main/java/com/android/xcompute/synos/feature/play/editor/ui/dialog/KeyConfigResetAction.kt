/*
 * Click handler that sets a shared Boolean state to false first and then runs the reset callback,
 * so the callback already sees the flag cleared.
 */
package com.android.xcompute.synos.feature.play.editor.ui.dialog

import androidx.compose.runtime.MutableState

internal class KeyConfigResetAction(
    private val onReset: () -> Unit,
    private val state: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        state.value = false
        onReset()
    }
}

package com.limelight.ui.compose

import androidx.compose.runtime.MutableState

internal class PoorNetworkDialogClearAlternateAction(
    private val poorNetworkDialogState: MutableState<GfnPoorNetworkDialogState?>
) : () -> Unit {
    /**
     * Same effect as PoorNetworkDialogClearAction; both reset the dialog state to null.
     */
    override fun invoke() {
        poorNetworkDialogState.value = null
    }
}

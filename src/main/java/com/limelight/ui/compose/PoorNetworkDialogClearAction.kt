package com.limelight.ui.compose

import androidx.compose.runtime.MutableState

internal class PoorNetworkDialogClearAction(
    private val poorNetworkDialogState: MutableState<GfnPoorNetworkDialogState?>
) : () -> Unit {
    override fun invoke() {
        // Setting the state to null closes the poor-network dialog.
        poorNetworkDialogState.value = null
    }
}

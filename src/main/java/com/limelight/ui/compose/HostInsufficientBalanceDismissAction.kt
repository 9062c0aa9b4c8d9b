/*
 * Function object for dismissing the insufficient-balance dialog: it logs a warning and sets the
 * shared visibility flag to false, with no navigation.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState

import com.limelight.LimeLog

internal class HostInsufficientBalanceDismissAction(
    private val showHostInsufficientBalanceDisconnectedDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        LimeLog.warning("[CloudGameBalanceFlow][ComposeHost][dialog] dismiss")
        showHostInsufficientBalanceDisconnectedDialog.value = false
    }
}

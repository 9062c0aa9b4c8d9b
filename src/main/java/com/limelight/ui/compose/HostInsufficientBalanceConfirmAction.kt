/*
 * Function object for the confirm button of the insufficient-balance dialog: it logs a warning,
 * hides the dialog through its shared flag, then passes the shared page state and back stack to
 * navigateTo with the "memberCenter" key.
 */
package com.limelight.ui.compose

import android.content.Context

import androidx.compose.runtime.MutableState

import com.limelight.LimeLog

internal class HostInsufficientBalanceConfirmAction(
    private val showHostInsufficientBalanceDisconnectedDialog: MutableState<Boolean>,
    private val context: Context,
    private val activePage: MutableState<String>,
    private val pageBackStack: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        LimeLog.warning("[CloudGameBalanceFlow][ComposeHost][dialog] confirm -> memberCenter")
        // The flag is cleared before navigating, so the dialog is already hidden when the page
        // changes.
        showHostInsufficientBalanceDisconnectedDialog.value = false
        navigateTo(context, activePage, pageBackStack, "memberCenter")
    }
}

/*
 * Opens the mainland identity dialog from a clean state: any earlier submit error and any pending
 * launch callback are cleared before the dialog flag is set to true.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState

internal class MainlandIdentityDialogAction(
    private val mainlandIdentitySubmitErrorDelegate: MutableState<String?>,
    private val pendingIdentityLaunchDelegate: MutableState<(() -> Unit)?>,
    private val showMainlandIdentityDialogDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        mainlandIdentitySubmitErrorDelegate.value = null
        pendingIdentityLaunchDelegate.value = null
        showMainlandIdentityDialogDelegate.value = true
    }
}

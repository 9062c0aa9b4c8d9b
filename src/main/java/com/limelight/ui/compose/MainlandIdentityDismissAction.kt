/*
 * Function object that hides the identity dialog and drops any pending launch, so that a later
 * successful submit has nothing deferred to run.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState

internal class MainlandIdentityDismissAction(
    private val showMainlandIdentityDialog: MutableState<Boolean>,
    private val pendingIdentityLaunch: MutableState<(() -> Unit)?>
) : () -> Unit {
    override fun invoke() {
        showMainlandIdentityDialog.value = false
        pendingIdentityLaunch.value = null
    }
}

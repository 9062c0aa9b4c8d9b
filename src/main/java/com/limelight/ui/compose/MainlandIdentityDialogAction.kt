package com.limelight.ui.compose

import androidx.compose.runtime.MutableState

internal class MainlandIdentityDialogAction(
    private val mainlandIdentitySubmitErrorDelegate: MutableState<Any?>,
    private val pendingIdentityLaunchDelegate: MutableState<Any?>,
    private val showMainlandIdentityDialogDelegate: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The earlier error and pending launch are cleared first, so the dialog opens with neither.
     */
    override fun invoke() {
        mainlandIdentitySubmitErrorDelegate.value = null
        pendingIdentityLaunchDelegate.value = null
        showMainlandIdentityDialogDelegate.value = true
    }
}

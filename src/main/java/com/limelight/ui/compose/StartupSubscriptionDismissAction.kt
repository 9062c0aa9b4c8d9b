/*
 * Function object that hides the startup subscription prompt by setting its shared flag to false.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState

internal class StartupSubscriptionDismissAction(
    private val showStartupSubscriptionPrompt: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showStartupSubscriptionPrompt.value = false
    }
}

/*
 * Function object for confirming the startup subscription prompt: it hides the prompt by setting
 * its flag to false, then calls navigateTo with the shared page state and the "memberCenter" key.
 */
package com.limelight.ui.compose

import android.content.Context

import androidx.compose.runtime.MutableState

internal class StartupSubscriptionConfirmAction(
    private val showStartupSubscriptionPrompt: MutableState<Boolean>,
    private val context: Context,
    private val activePage: MutableState<String>,
    private val pageBackStack: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        showStartupSubscriptionPrompt.value = false
        navigateTo(context, activePage, pageBackStack, "memberCenter")
    }
}

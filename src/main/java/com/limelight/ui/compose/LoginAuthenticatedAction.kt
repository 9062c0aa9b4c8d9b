/*
 * Handles a successful sign-in. The instance is called as a function with the sign-in method: it
 * records a trace and an analytics event, then rewrites the shared Compose state so the UI shows
 * the library to an authenticated user. Each constructor argument is a MutableState owned by the
 * caller, so each write here triggers recomposition wherever that state is read.
 */
package com.limelight.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import com.limelight.analytics.SynosAnalytics
import com.limelight.notifications.QueueServiceController
import com.limelight.ui.library.QueueDialogState
import com.limelight.utils.UiTrace

internal class LoginAuthenticatedAction(
    private val context: Context,
    private val isAuthenticatedDelegate: MutableState<Boolean>,
    private val pageBackStackDelegate: MutableState<List<String>>,
    private val activePageDelegate: MutableState<String>,
    private val queueDialogStateDelegate: MutableState<QueueDialogState?>,
    private val suppressQueueExpiredNoticeForTicketIdDelegate: MutableState<String?>,
    private val startupSubscriptionCheckedDelegate: MutableState<Boolean>,
    private val showStartupSubscriptionPromptDelegate: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(method: String) {
        UiTrace.component("ComposeLoginScreen", "authenticated", "app/src/main/java/com/limelight/ui/compose/ComposeHostActivity.kt")
        SynosAnalytics.log("login", mapOf("method" to method))
        isAuthenticatedDelegate.value = true
        // The back stack is cleared in the same step that the page is set to "library", so no
        // earlier page stays stacked behind the library.
        pageBackStackDelegate.value = emptyList()
        activePageDelegate.value = "library"
        queueDialogStateDelegate.value = null
        suppressQueueExpiredNoticeForTicketIdDelegate.value = null
        // Resetting this flag to false marks the startup subscription check as not yet done for
        // the new session.
        startupSubscriptionCheckedDelegate.value = false
        showStartupSubscriptionPromptDelegate.value = false
        QueueServiceController.stopService(context)
    }
}

/*
 * Handles logout. After a trace and an analytics event, it marks the session as not authenticated,
 * sets the user id to 0, and clears the navigation, queue dialog and prompt state before stopping
 * the queue service.
 */
package com.limelight.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import com.limelight.analytics.SynosAnalytics
import com.limelight.notifications.QueueServiceController
import com.limelight.ui.library.QueueDialogState
import com.limelight.utils.UiTrace

internal class LogoutAction(
    private val context: Context,
    private val isAuthenticatedDelegate: MutableState<Boolean>,
    private val authenticatedUserIdDelegate: MutableState<Long>,
    private val showYouthModeNoticeDelegate: MutableState<Boolean>,
    private val pageBackStackDelegate: MutableState<List<String>>,
    private val activePageDelegate: MutableState<String>,
    private val queueDialogStateDelegate: MutableState<QueueDialogState?>,
    private val suppressQueueExpiredNoticeForTicketIdDelegate: MutableState<String?>,
    private val showStartupSubscriptionPromptDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        UiTrace.component("SettingsRoute", "loggedOut", "app/src/main/java/com/limelight/ui/compose/ComposeHostActivity.kt")
        SynosAnalytics.log("logout")
        isAuthenticatedDelegate.value = false
        // YouthModeAction passes whatever this state holds to acknowledgeYouthNotice, so after
        // logout that call would receive 0L.
        authenticatedUserIdDelegate.value = 0L
        showYouthModeNoticeDelegate.value = false
        pageBackStackDelegate.value = emptyList()
        activePageDelegate.value = "library"
        queueDialogStateDelegate.value = null
        suppressQueueExpiredNoticeForTicketIdDelegate.value = null
        // Unlike the login path, startupSubscriptionChecked is left unchanged here. The queue
        // service is stopped only after every state is reset, as on login.
        showStartupSubscriptionPromptDelegate.value = false
        QueueServiceController.stopService(context)
    }
}

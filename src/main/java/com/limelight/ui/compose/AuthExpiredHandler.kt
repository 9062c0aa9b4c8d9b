/*
 * Resets the Compose UI after authentication expires. When invoked as a no-argument callback, it
 * logs a trace and clears stored auth through clearAuthState. It then writes a sign-out default
 * into every MutableState it was given and stops the queue service. The caller owns these states
 * and this handler only writes them, so composables reading them recompose with the reset values.
 */
package com.limelight.ui.compose

import android.content.Context

import androidx.compose.runtime.MutableState

import com.limelight.notifications.QueueServiceController
import com.limelight.ui.library.QueueDialogState
import com.limelight.utils.UiTrace

internal class AuthExpiredHandler(
    private val context: Context,
    private val isAuthenticated: MutableState<Boolean>,
    private val authenticatedUserId: MutableState<Long>,
    private val showYouthModeNotice: MutableState<Boolean>,
    private val pageBackStack: MutableState<List<String>>,
    private val activePage: MutableState<String>,
    private val queueDialogState: MutableState<QueueDialogState?>,
    private val suppressQueueExpiredNoticeForTicketId: MutableState<String?>,
    private val startupSubscriptionChecked: MutableState<Boolean>,
    private val showStartupSubscriptionPrompt: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        UiTrace.component("GameLibraryRoute", "authExpired", "app/src/main/java/com/limelight/ui/compose/ComposeHostActivity.kt")
        clearAuthState(context)
        isAuthenticated.value = false
        authenticatedUserId.value = 0L
        showYouthModeNotice.value = false
        // Emptying the back stack and pointing the active page at library means later back
        // navigation starts fresh from the library page.
        pageBackStack.value = emptyList()
        activePage.value = "library"
        queueDialogState.value = null
        suppressQueueExpiredNoticeForTicketId.value = null
        startupSubscriptionChecked.value = false
        showStartupSubscriptionPrompt.value = false
        QueueServiceController.stopService(context)
    }
}

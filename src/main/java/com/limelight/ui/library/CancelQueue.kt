/*
 * Cancels a queued launch. It stops the queue service, then asks the backend to leave this game's
 * queue on the IO dispatcher. Finally it clears the dialog and ticket-suppression state and posts
 * a cancellation message.
 */
package com.limelight.ui.library

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.limelight.LimeLog
import com.limelight.R
import com.limelight.backend.CloudGameV1Client
import com.limelight.notifications.QueueServiceController
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun cancelQueue(
    context: Context,
    activity: Activity?,
    queueCancelledMessage: String,
    client: CloudGameV1Client,
    queueState: QueueDialogState,
    localQueueDialogState: MutableState<QueueDialogState?>,
    suppressQueueExpiredNoticeForTicketId: MutableState<String?>,
    launchMessage: MutableState<String>,
) {
    try {
        QueueServiceController.stopService(context)
        withContext(Dispatchers.IO) {
            client.leaveQueue(queueState.game.id)
        }
    } catch (exception: Exception) {
        // Coroutine cancellation is rethrown so the caller's scope still stops, while any other
        // failure is only logged.
        if (exception is CancellationException) throw exception
        LimeLog.warning("[QueueDialog][Cancel] leave queue failed: ${exception.message}")
    }
    // The state is cleared even when leaving the queue failed, so the dialog closes either way.
    localQueueDialogState.value = null
    suppressQueueExpiredNoticeForTicketId.value = null
    // The passed-in text is used when there is no activity to read resources from.
    launchMessage.value = activity?.getString(R.string.cloud_game_queue_cancelled)
        ?: queueCancelledMessage
}

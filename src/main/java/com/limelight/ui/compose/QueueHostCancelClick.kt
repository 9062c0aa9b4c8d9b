/*
 * Handles the cancel action of the queue dialog. It traces the click and then, inside a coroutine,
 * stops the queue service and asks the server to leave the queue for the captured game on the IO
 * dispatcher. Afterwards it always clears the dialog and the suppressed ticket id and shows a
 * cancellation toast.
 */
package com.limelight.ui.compose

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.limelight.LimeLog
import com.limelight.R
import com.limelight.backend.CloudGameV1Client
import com.limelight.notifications.QueueServiceController
import com.limelight.ui.library.QueueDialogState
import com.limelight.utils.UiTrace
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class QueueHostCancelClick(
    private val queueState: QueueDialogState,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val queueClient: CloudGameV1Client,
    private val queueDialogStateDelegate: MutableState<QueueDialogState?>,
    private val suppressQueueExpiredNoticeForTicketIdDelegate: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        UiTrace.click(
            "QueueDialog:HostCancel",
            "app/src/main/java/com/limelight/ui/compose/ComposeHostActivity.kt",
            "ticket=${queueState.ticketId}",
        )
        coroutineScope.launch {
            try {
                QueueServiceController.stopService(context)
                withContext(Dispatchers.IO) {
                    queueClient.leaveQueue(queueState.game.id)
                }
            } catch (exception: Exception) {
                // Coroutine cancellation must keep propagating so the scope can stop; any other
                // failure is only logged, so the cleanup below still runs.
                if (exception is CancellationException) throw exception
                LimeLog.warning("[QueueDialog][HostCancel] leave queue failed: ${exception.message}")
            }

            // The dialog is dismissed even when leaving the queue failed.
            queueDialogStateDelegate.value = null
            // Resets the ticket id that the enter-now handler stores before launching a queued
            // game.
            suppressQueueExpiredNoticeForTicketIdDelegate.value = null
            Toast.makeText(context, R.string.cloud_game_queue_cancelled, Toast.LENGTH_SHORT).show()
        }
    }
}

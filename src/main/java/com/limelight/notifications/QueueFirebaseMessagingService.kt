/*
 * Receives push messages and routes queue events by their type field. Second-place and ready
 * notices are shown through QueueServiceController, while expiry or cancellation stops the queue
 * service. Token refreshes go straight to FcmTokenRegistrar.registerToken, and unknown types are
 * ignored.
 */
package com.limelight.notifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.limelight.LimeLog

class QueueFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        FcmTokenRegistrar.registerToken(applicationContext, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // Expired and cancelled messages stop the service even when queue notifications are
        // disabled, because only the show paths check that preference.
        when (data["type"]) {
            "queue_second_place" -> showQueueSecondPlace(data)
            "queue_ready" -> showQueueReady(data)
            "queue_expired", "queue_cancelled" -> QueueServiceController.stopService(applicationContext)
        }
    }

    private fun showQueueSecondPlace(data: Map<String, String>) {
        if (!FcmTokenRegistrar.isQueueNotificationEnabled(applicationContext)) {
            return
        }
        // A missing or non-numeric game_id becomes 0, so "abc" yields 0, which the next check
        // rejects.
        val gameId = data["game_id"]?.toLongOrNull() ?: 0L
        if (gameId <= 0L) {
            LimeLog.warning("Queue second-place FCM ignored: missing game_id")
            return
        }
        QueueServiceController.showQueueSecondPlaceFromPush(
            context = applicationContext,
            gameId = gameId,
            gameName = data["game_name"].orEmpty(),
            ticketId = data["ticket_id"].orEmpty(),
            nodeCode = data["node_code"].orEmpty(),
        )
    }

    private fun showQueueReady(data: Map<String, String>) {
        if (!FcmTokenRegistrar.isQueueNotificationEnabled(applicationContext)) {
            return
        }
        val gameId = data["game_id"]?.toLongOrNull() ?: 0L
        if (gameId <= 0L) {
            LimeLog.warning("Queue FCM ignored: missing game_id")
            return
        }
        // ttl_seconds falls back to 50 when it is absent or cannot be parsed, and the string
        // fields fall back to empty strings.
        QueueServiceController.showQueueReadyFromPush(
            context = applicationContext,
            gameId = gameId,
            gameName = data["game_name"].orEmpty(),
            ticketId = data["ticket_id"].orEmpty(),
            nodeCode = data["node_code"].orEmpty(),
            countdownSeconds = data["ttl_seconds"]?.toLongOrNull() ?: 50L,
        )
    }

    companion object
}

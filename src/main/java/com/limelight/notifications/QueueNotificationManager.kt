/*
 * Posts and cancels three cloud-game queue notifications, each on its own channel and fixed ID: an
 * ongoing low-priority position update, a high-priority ready alert with a countdown, and a
 * one-off second-place alert. The constructor registers the channels, so any instance can post
 * right away. Each show method checks the notification permission, cancels the notification its
 * state replaces, then posts what a private builder makes. Tapping any notification opens
 * ComposeHostActivity with the game extras. The position notification's cancel action is sent as a
 * broadcast to QueueNotificationActionReceiver.
 */
package com.limelight.notifications

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.limelight.R
import com.limelight.ui.compose.ComposeHostActivity

class QueueNotificationManager(private val context: Context) {

    private val notificationManager = NotificationManagerCompat.from(context)

    /**
     * Channels are registered on every construction. Registering an existing channel ID again
     * keeps the user's changes to it, so building many instances does not reset their settings.
     */
    init {
        createChannels()
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Below that level
     * this returns true without any permission check.
     */
    fun canShowNotifications(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Removes all three queue notifications. Cancelling an ID that is not showing does nothing, so
     * this can be called whatever is currently visible.
     */
    fun cancelQueue() {
        notificationManager.cancel(NOTIFICATION_ID_QUEUE)
        notificationManager.cancel(NOTIFICATION_ID_QUEUE_READY)
        notificationManager.cancel(NOTIFICATION_ID_QUEUE_SECOND_PLACE_ALERT)
    }

    fun showQueuePosition(
        serverName: String,
        gameId: Long,
        position: Int,
        estimatedWaitSeconds: Int
    ) {
        if (!canShowNotifications()) {
            return
        }
        // A position update means the queue is not ready, so any earlier ready alert is removed.
        // The position is then re-posted under one ID, which replaces the previous notification
        // rather than stacking a new one.
        notificationManager.cancel(NOTIFICATION_ID_QUEUE_READY)
        notificationManager.notify(
            NOTIFICATION_ID_QUEUE,
            buildQueuePositionNotification(
                serverName = serverName,
                gameId = gameId,
                position = position,
                estimatedWaitSeconds = estimatedWaitSeconds
            )
        )
    }

    fun showQueueReadyAlert(
        serverName: String,
        gameId: Long,
        nodeCode: String?,
        countdownSeconds: Long,
        alert: Boolean
    ) {
        if (!canShowNotifications()) {
            return
        }
        // Once the game is ready, the second-place alert is out of date and is removed first.
        notificationManager.cancel(NOTIFICATION_ID_QUEUE_SECOND_PLACE_ALERT)
        notificationManager.notify(
            NOTIFICATION_ID_QUEUE_READY,
            buildQueueReadyAlertNotification(
                serverName = serverName,
                gameId = gameId,
                nodeCode = nodeCode,
                countdownSeconds = countdownSeconds,
                shouldAlert = alert
            )
        )
    }

    /**
     * Nothing is cancelled here, and nothing stops a repeat alert. QueueServiceController decides
     * whether the alert should fire.
     */
    fun showQueueSecondPlaceAlert(serverName: String, gameId: Long) {
        if (!canShowNotifications()) {
            return
        }
        notificationManager.notify(
            NOTIFICATION_ID_QUEUE_SECOND_PLACE_ALERT,
            buildQueueSecondPlaceAlertNotification(
                serverName = serverName,
                gameId = gameId
            )
        )
    }

    /**
     * The body is a fixed waiting string. The position reaches the notification only as short
     * critical text through applyLiveUpdate; for example, position 3 becomes "3".
     */
    fun buildQueuePositionNotification(
        serverName: String,
        gameId: Long,
        position: Int,
        estimatedWaitSeconds: Int
    ): Notification {
        val statusText = context.getString(
            R.string.cloud_game_queue_waiting_notice
        )
        // A blank server name falls back to the generic queue title. Only-alert-once and silent
        // keep frequent re-posts under the same ID from making sound or vibration. The single
        // action broadcasts ACTION_CANCEL_QUEUE with the game extras.
        val builder = NotificationCompat.Builder(context, CHANNEL_QUEUE)
            .setSmallIcon(R.drawable.ic_gamepad_notify)
            .setContentTitle(serverName.ifBlank { context.getString(R.string.cloud_game_queue_title) })
            .setContentText(statusText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(statusText))
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(Notification.CATEGORY_STATUS)
            .setContentIntent(createOpenIntent(gameId, serverName, null, null, false))
            .addAction(
                0,
                context.getString(R.string.cloud_game_queue_cancel),
                createActionIntent(
                    ACTION_CANCEL_QUEUE,
                    gameId,
                    serverName,
                    null,
                    REQUEST_CODE_CANCEL_QUEUE
                )
            )
        // The live-update flags are applied before build(), because changes made to the builder
        // after build() do not reach the returned Notification.
        return applyLiveUpdate(builder, position.toString()).build()
    }

    /**
     * shouldAlert chooses between a noisy first post and a quiet refresh. When true, it enables
     * default sound, lights and vibration with the pattern wait 0 ms, buzz 250, pause 150, buzz
     * 250. When false, it turns on silent and only-alert-once and clears the defaults, so updating
     * the countdown does not ring again.
     */
    private fun buildQueueReadyAlertNotification(
        serverName: String,
        gameId: Long,
        nodeCode: String?,
        countdownSeconds: Long,
        shouldAlert: Boolean
    ): Notification {
        val contentText = context.getString(
            R.string.cloud_game_queue_ready_countdown,
            countdownSeconds
        )
        // The notification removes itself after the countdown plus five seconds, counting at least
        // one second: 30 gives 35000 ms, and 0 or a negative value gives 6000 ms. Auto-cancel
        // clears it on tap. The open intent carries the node code and asks ComposeHostActivity to
        // show the ready screen.
        return NotificationCompat.Builder(context, CHANNEL_QUEUE_READY)
            .setSmallIcon(R.drawable.ic_gamepad_notify)
            .setContentTitle(context.getString(R.string.cloud_game_queue_ready_title))
            .setContentText(contentText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
            .setOnlyAlertOnce(!shouldAlert)
            .setSilent(!shouldAlert)
            .setDefaults(
                if (shouldAlert) {
                    NotificationCompat.DEFAULT_VIBRATE or
                        NotificationCompat.DEFAULT_LIGHTS or
                        NotificationCompat.DEFAULT_SOUND
                } else {
                    0
                }
            )
            .setLights(Color.GREEN, 500, 1500)
            .setVibrate(
                if (shouldAlert) {
                    longArrayOf(0, 250, 150, 250)
                } else {
                    null
                }
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_ALARM)
            .setContentIntent(createOpenIntent(gameId, serverName, nodeCode, null, true))
            .setAutoCancel(true)
            .setTimeoutAfter((countdownSeconds.coerceAtLeast(1L) + 5L) * 1000L)
            .build()
    }

    /**
     * This alert is always audible, using default sound, lights and the 0, 200, 120, 200 vibration
     * pattern on the high-importance alerts channel. It is dismissed when tapped.
     */
    private fun buildQueueSecondPlaceAlertNotification(serverName: String, gameId: Long): Notification {
        val contentText = context.getString(R.string.cloud_game_queue_second_place_message)
        return NotificationCompat.Builder(context, CHANNEL_QUEUE_ALERTS)
            .setSmallIcon(R.drawable.ic_gamepad_notify)
            .setContentTitle(context.getString(R.string.cloud_game_queue_second_place_title))
            .setContentText(contentText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
            .setDefaults(
                NotificationCompat.DEFAULT_VIBRATE or
                    NotificationCompat.DEFAULT_LIGHTS or
                    NotificationCompat.DEFAULT_SOUND
            )
            .setLights(Color.GREEN, 500, 1500)
            .setVibrate(longArrayOf(0, 200, 120, 200))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_STATUS)
            .setContentIntent(createOpenIntent(gameId, serverName, null, null, false))
            .setAutoCancel(true)
            .build()
    }

    /**
     * Every call in this class passes a null ticketId, so ticket_id is always an empty string. A
     * null nodeCode likewise becomes an empty string.
     */
    private fun createOpenIntent(
        gameId: Long,
        gameName: String,
        nodeCode: String?,
        ticketId: String?,
        openQueueReady: Boolean
    ): PendingIntent {
        val intent = Intent(context, ComposeHostActivity::class.java).apply {
            putExtra("start_page", "library")
            putExtra("game_id", gameId)
            putExtra("game_name", gameName)
            putExtra("node_code", nodeCode.orEmpty())
            putExtra("ticket_id", ticketId.orEmpty())
            putExtra("open_queue_ready", openQueueReady)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        // The request code is constant and the Intents differ only in extras, which PendingIntent
        // matching ignores. So all notifications share one PendingIntent, and FLAG_UPDATE_CURRENT
        // makes the extras of the most recently built notification apply to every one of them.
        // From API 31, one of the mutable or immutable flags must be given.
        return PendingIntent.getActivity(
            context,
            REQUEST_CODE_OPEN_GAME,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * The action string and requestCode both go into the PendingIntent's identity, so a different
     * action or code gets its own PendingIntent and keeps its own extras.
     */
    private fun createActionIntent(
        action: String,
        gameId: Long,
        gameName: String,
        nodeCode: String?,
        requestCode: Int
    ): PendingIntent {
        val intent = Intent(context, QueueNotificationActionReceiver::class.java).apply {
            this.action = action
            putExtra("game_id", gameId)
            putExtra("game_name", gameName)
            putExtra("node_code", nodeCode.orEmpty())
        }
        return PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    // Builder methods are looked up reflectively; any failure is ignored.
    private fun applyLiveUpdate(
        builder: NotificationCompat.Builder,
        shortCriticalText: String,
        ongoing: Boolean = true
    ): NotificationCompat.Builder = builder.apply {
        // setOngoing runs whatever ongoing is. With ongoing false, promotion is not requested, but
        // the short critical text is still attempted.
        setOngoing(ongoing)
        if (ongoing) {
            // Promotion is requested both as a raw extra and, where the builder has one, through
            // the setter, so the request is present whichever way this androidx version supports.
            val liveUpdateExtras = Bundle().apply {
                putBoolean("android.requestPromotedOngoing", true)
            }
            addExtras(liveUpdateExtras)
            runCatching {
                javaClass
                    .getMethod("setRequestPromotedOngoing", Boolean::class.javaPrimitiveType)
                    .invoke(this, true)
            }
        }
        // On androidx builds without setShortCriticalText, getMethod throws and the notification
        // simply has no short text.
        runCatching {
            javaClass
                .getMethod("setShortCriticalText", CharSequence::class.java)
                .invoke(this, shortCriticalText)
        }
    }

    /**
     * There is one channel per notification. The queue channel is low importance with sound and
     * vibration off. The ready and alerts channels are high importance with green lights and the
     * same vibration patterns their builders set. Importance and sound become fixed once a channel
     * exists, so changing them here affects only new installs or new channel IDs.
     */
    private fun createChannels() {
        val queueChannel = NotificationChannel(
            CHANNEL_QUEUE,
            context.getString(R.string.notification_channel_game_queue),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = context.getString(R.string.notification_channel_game_queue_desc)
            setSound(null, null)
            enableVibration(false)
        }
        val readyChannel = NotificationChannel(
            CHANNEL_QUEUE_READY,
            context.getString(R.string.notification_channel_game_queue_ready),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = context.getString(R.string.notification_channel_game_queue_ready_desc)
            enableLights(true)
            lightColor = Color.GREEN
            enableVibration(true)
            vibrationPattern = longArrayOf(0, 250, 150, 250)
        }
        val alertsChannel = NotificationChannel(
            CHANNEL_QUEUE_ALERTS,
            context.getString(R.string.notification_channel_game_queue_alerts),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = context.getString(R.string.notification_channel_game_queue_alerts_desc)
            enableLights(true)
            lightColor = Color.GREEN
            enableVibration(true)
            vibrationPattern = longArrayOf(0, 200, 120, 200)
        }
        notificationManager.createNotificationChannels(
            listOf(queueChannel, readyChannel, alertsChannel)
        )
    }

    /**
     * Notification IDs and PendingIntent request codes are separate namespaces, so
     * REQUEST_CODE_OPEN_GAME sharing its value with NOTIFICATION_ID_QUEUE does not clash.
     */
    companion object {
        private const val NOTIFICATION_ID_QUEUE = 2001
        private const val NOTIFICATION_ID_QUEUE_READY = 2004
        private const val NOTIFICATION_ID_QUEUE_SECOND_PLACE_ALERT = 2005
        private const val CHANNEL_QUEUE = "cloud_game_queue"
        private const val CHANNEL_QUEUE_READY = "cloud_game_queue_ready"
        private const val CHANNEL_QUEUE_ALERTS = "cloud_game_queue_alerts"
        private const val ACTION_CANCEL_QUEUE = "com.norsalix.caiji.ACTION_CANCEL_QUEUE"
        private const val REQUEST_CODE_CANCEL_QUEUE = 2002
        private const val REQUEST_CODE_OPEN_GAME = 2001
    }
}

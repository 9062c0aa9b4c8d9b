/*
 * Keeps the latest queue state in a private SharedPreferences file and turns each update, from a
 * status sync or a push, into the matching QueueNotificationManager call. Every entry point saves
 * the state first, then decides which notification to show. readQueueState later rebuilds that
 * state, counting a ready countdown down by the time since it was saved. The same file stores the
 * last ticket key that got a ready alert and the last that got a second-place alert, so a repeat
 * for that key stays silent until stopService clears everything.
 */
package com.limelight.notifications

import android.content.Context
import com.limelight.LimeLog

object QueueServiceController {
    private const val PREFS_NAME = "cloud_game_queue_service_state"
    private const val KEY_GAME_ID = "game_id"
    private const val KEY_GAME_NAME = "game_name"
    private const val KEY_TICKET_ID = "ticket_id"
    private const val KEY_NODE_CODE = "node_code"
    private const val KEY_STATUS = "status"
    private const val KEY_POSITION = "position"
    private const val KEY_ESTIMATED_WAIT_SECONDS = "estimated_wait_seconds"
    /**
     * saveQueueState never writes these two keys, so they survive state updates. Only stopService
     * removes them.
     */
    private const val KEY_LAST_SECOND_PLACE_TICKET_ID = "last_second_place_ticket_id"
    private const val KEY_LAST_READY_TICKET_ID = "last_ready_ticket_id"
    /**
     * The wall-clock time of the last save, which readQueueState uses to age a ready countdown.
     */
    private const val KEY_SAVED_AT_MS = "saved_at_ms"

    fun syncQueueState(
        context: Context,
        gameId: Long,
        gameName: String,
        ticketId: String,
        nodeCode: String?,
        status: String,
        position: Int,
        estimatedWaitSeconds: Int
    ) {
        // State is saved before the preference check, so readQueueState reflects the server even
        // when queue notifications are turned off.
        saveQueueState(
            context = context,
            gameId = gameId,
            gameName = gameName,
            ticketId = ticketId,
            nodeCode = nodeCode,
            status = status,
            position = position,
            estimatedWaitSeconds = estimatedWaitSeconds
        )
        // With queue notifications disabled, any queue notification already on screen is removed.
        if (!FcmTokenRegistrar.isQueueNotificationEnabled(context)) {
            QueueNotificationManager(context.applicationContext).cancelQueue()
            return
        }
        val notificationManager = QueueNotificationManager(context.applicationContext)
        // For "ready", estimatedWaitSeconds is used as the countdown. Any status string other than
        // these two clears all queue notifications.
        when (status) {
            "queueing" -> {
                notificationManager.showQueuePosition(gameName, gameId, position, estimatedWaitSeconds)
                // The second-place alert fires only at position 2, and only when this ticket key
                // differs from the last one alerted. For example, repeated syncs at position 2 for
                // ticket "t1" alert once.
                if (position == 2 && shouldAlertSecondPlace(context, ticketId, gameId, nodeCode)) {
                    notificationManager.showQueueSecondPlaceAlert(gameName, gameId)
                }
            }

            "ready" -> showQueueReadyNotification(
                context,
                gameId,
                gameName,
                ticketId,
                nodeCode,
                estimatedWaitSeconds
            )

            else -> notificationManager.cancelQueue()
        }
    }

    fun showQueueReadyFromPush(
        context: Context,
        gameId: Long,
        gameName: String,
        ticketId: String,
        nodeCode: String?,
        countdownSeconds: Long
    ) {
        // Negative countdowns are clamped to 0. The state is saved as ready at position 1, with
        // the countdown as its wait, so readQueueState can age it later.
        val safeSeconds = countdownSeconds.coerceAtLeast(0L).toInt()
        saveQueueState(
            context = context,
            gameId = gameId,
            gameName = gameName,
            ticketId = ticketId,
            nodeCode = nodeCode,
            status = "ready",
            position = 1,
            estimatedWaitSeconds = safeSeconds
        )
        showQueueReadyNotification(context, gameId, gameName, ticketId, nodeCode, safeSeconds)
    }

    fun showQueueSecondPlaceFromPush(
        context: Context,
        gameId: Long,
        gameName: String,
        ticketId: String,
        nodeCode: String?
    ) {
        // Records position 2 with a fixed wait, then alerts only if this ticket key is not the
        // last second-place key. Unlike syncQueueState, it does not re-post the position
        // notification.
        saveQueueState(
            context = context,
            gameId = gameId,
            gameName = gameName,
            ticketId = ticketId,
            nodeCode = nodeCode,
            status = "queueing",
            position = 2,
            estimatedWaitSeconds = 120
        )
        if (!shouldAlertSecondPlace(context, ticketId, gameId, nodeCode)) {
            return
        }
        QueueNotificationManager(context.applicationContext)
            .showQueueSecondPlaceAlert(gameName, gameId)
    }

    fun stopService(context: Context) {
        // Clearing the whole file also forgets the last alerted ticket keys, so the same ticket
        // would alert again if it came back.
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()
        QueueNotificationManager(context.applicationContext).cancelQueue()
    }

    /**
     * Returns null when no positive game id or no status is stored. A ready countdown is aged by
     * wall-clock time: stored 30 and saved 12 s ago gives 18, and at 30 s or later it counts as
     * expired and null is returned. Queueing waits are returned unchanged. A clock set backwards
     * gives 0 elapsed seconds rather than a longer countdown.
     */
    fun readQueueState(context: Context): PersistedQueueState? {
        val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val gameId = prefs.getLong(KEY_GAME_ID, 0L)
        val status = prefs.getString(KEY_STATUS, "").orEmpty()
        if (gameId <= 0L || status.isBlank()) {
            return null
        }
        val savedAtMs = prefs.getLong(KEY_SAVED_AT_MS, 0L)
        val storedEstimatedWait = prefs.getInt(KEY_ESTIMATED_WAIT_SECONDS, 0)
        // A savedAtMs of 0 means no timestamp was stored, so no time is subtracted.
        val elapsedSeconds = if (savedAtMs > 0L) {
            ((System.currentTimeMillis() - savedAtMs).coerceAtLeast(0L) / 1000L).toInt()
        } else {
            0
        }
        val estimatedWaitSeconds = if (status == "ready") {
            (storedEstimatedWait - elapsedSeconds).coerceAtLeast(0)
        } else {
            storedEstimatedWait
        }
        if (status == "ready" && estimatedWaitSeconds <= 0) {
            return null
        }
        return PersistedQueueState(
            gameId = gameId,
            gameName = prefs.getString(KEY_GAME_NAME, "").orEmpty(),
            ticketId = prefs.getString(KEY_TICKET_ID, "").orEmpty(),
            nodeCode = prefs.getString(KEY_NODE_CODE, "").orEmpty(),
            status = status,
            position = prefs.getInt(KEY_POSITION, 0),
            estimatedWaitSeconds = estimatedWaitSeconds
        )
    }

    private fun showQueueReadyNotification(
        context: Context,
        gameId: Long,
        gameName: String,
        ticketId: String,
        nodeCode: String?,
        countdownSeconds: Int
    ) {
        val notificationManager = QueueNotificationManager(context.applicationContext)
        val readyTicketId = readyTicketKey(ticketId, gameId, nodeCode)
        // shouldAlert is true only the first time a given key arrives here. Later calls, such as
        // repeated syncs while ready, re-post the same notification silently with the new
        // countdown.
        val shouldAlert = readyTicketId.isNotBlank() && markReadyTicketAlerted(context, readyTicketId)
        LimeLog.info(
            "Queue ready notification source=fcm ticket=$ticketId " +
                "game=$gameId node=${nodeCode.orEmpty()} alert=$shouldAlert"
        )
        notificationManager.showQueueReadyAlert(
            gameName,
            gameId,
            nodeCode,
            countdownSeconds.toLong(),
            shouldAlert
        )
    }

    private fun saveQueueState(
        context: Context,
        gameId: Long,
        gameName: String,
        ticketId: String,
        nodeCode: String?,
        status: String,
        position: Int,
        estimatedWaitSeconds: Int
    ) {
        // Invalid states are dropped without touching what is already stored. apply() updates the
        // in-memory preferences at once and writes to disk later, so an immediate read sees the
        // new values.
        if (gameId <= 0L || status.isBlank()) {
            return
        }
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putLong(KEY_GAME_ID, gameId)
            .putString(KEY_GAME_NAME, gameName)
            .putString(KEY_TICKET_ID, ticketId)
            .putString(KEY_NODE_CODE, nodeCode.orEmpty())
            .putString(KEY_STATUS, status)
            .putInt(KEY_POSITION, position)
            .putInt(KEY_ESTIMATED_WAIT_SECONDS, estimatedWaitSeconds)
            .putLong(KEY_SAVED_AT_MS, System.currentTimeMillis())
            .apply()
    }

    /**
     * Works as check-and-set on the last ready key: it stores the key and returns true when the
     * key differs, and returns false when it matches. Only one key is kept, so alternating between
     * two tickets alerts each time.
     */
    private fun markReadyTicketAlerted(context: Context, readyTicketId: String): Boolean {
        val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val lastReadyTicketId = prefs.getString(KEY_LAST_READY_TICKET_ID, "").orEmpty()
        if (lastReadyTicketId == readyTicketId) {
            return false
        }
        prefs.edit().putString(KEY_LAST_READY_TICKET_ID, readyTicketId).apply()
        return true
    }

    private fun shouldAlertSecondPlace(
        context: Context,
        ticketId: String,
        gameId: Long,
        nodeCode: String?
    ): Boolean {
        val queueTicketId = readyTicketKey(ticketId, gameId, nodeCode)
        // A blank key means there is no ticket, game or node to identify, so no alert is shown.
        if (queueTicketId.isBlank()) {
            return false
        }
        val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val lastTicketId = prefs.getString(KEY_LAST_SECOND_PLACE_TICKET_ID, "").orEmpty()
        if (lastTicketId == queueTicketId) {
            return false
        }
        prefs.edit().putString(KEY_LAST_SECOND_PLACE_TICKET_ID, queueTicketId).apply()
        return true
    }

    /**
     * Uses the ticket id when it is not blank; otherwise builds "gameId:nodeCode", so ("", 42,
     * "n1") gives "42:n1" and ("", 42, null) gives "42:". The result is empty only when there is
     * no ticket, no positive game id and no node code; ("", 0, "n1") still gives "0:n1".
     */
    private fun readyTicketKey(ticketId: String, gameId: Long, nodeCode: String?): String {
        if (ticketId.isNotBlank()) {
            return ticketId
        }
        if (gameId <= 0L && nodeCode.orEmpty().isBlank()) {
            return ""
        }
        return "$gameId:${nodeCode.orEmpty()}"
    }

    /**
     * The snapshot returned by readQueueState. nodeCode is an empty string rather than null when
     * none was saved, and estimatedWaitSeconds is already aged for ready states.
     */
    data class PersistedQueueState(
        val gameId: Long,
        val gameName: String,
        val ticketId: String,
        val nodeCode: String,
        val status: String,
        val position: Int,
        val estimatedWaitSeconds: Int
    ) {
        /**
         * Compares against the same status strings the controller writes.
         */
        val isReady: Boolean
            get() = status == "ready"

        val isQueueing: Boolean
            get() = status == "queueing"
    }
}

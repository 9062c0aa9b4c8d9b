package com.limelight.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.limelight.LimeLog
import com.limelight.backend.CloudGameV1Client

class QueueNotificationActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.norsalix.caiji.ACTION_LAUNCH_NOW" -> {
                // The queue service stops first, even when game_id is invalid and no launch
                // follows.
                QueueServiceController.stopService(context)
                val gameId = intent.getLongExtra("game_id", 0L)
                val gameName = intent.getStringExtra("game_name").orEmpty()
                if (gameId <= 0L) {
                    return
                }
                // The streaming activity is written elsewhere, so it is started by name.
                val launchIntent = Intent().setClassName(context, "com.limelight.Game").apply {
                    putExtra("CloudGameId", gameId)
                    putExtra("CloudGameName", gameName)
                    // A blank node code is left out instead of passed as an empty extra.
                    intent.getStringExtra("node_code")
                        ?.takeIf { it.isNotBlank() }
                        ?.let { putExtra("CloudGameNodeCode", it) }
                    // NEW_TASK is needed because the activity is started from a receiver's
                    // context, not an activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }
                context.startActivity(launchIntent)
            }

            "com.norsalix.caiji.ACTION_CANCEL_QUEUE" -> {
                QueueServiceController.stopService(context)
                val gameId = intent.getLongExtra("game_id", 0L)
                // onReceive runs on the main thread, so the network call goes to a new thread;
                // failures are only logged.
                Thread {
                    try {
                        // A non-positive id is sent as null.
                        CloudGameV1Client().leaveQueue(gameId.takeIf { it > 0L })
                    } catch (e: Exception) {
                        LimeLog.warning("Queue notification cancel failed: ${e.message.orEmpty()}")
                    }
                }.start()
            }
        }
    }
}

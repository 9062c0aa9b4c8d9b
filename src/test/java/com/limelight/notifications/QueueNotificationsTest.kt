package com.limelight.notifications

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.limelight.backend.CloudGameV1Client
import com.limelight.testing.StandInSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QueueNotificationsTest {
    @get:Rule
    val session = StandInSession()

    /**
     * This is a getter, so each use reads the current application context.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    @Before
    fun allowNotifications() {
        // The permission is granted before each test so notifications can be posted on API levels
        // that require it.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun queueReadyPushPostsTheReadyAlert() {
        val service = Robolectric.buildService(QueueFirebaseMessagingService::class.java).create().get()

        // The data map carries the queue_ready type and the ticket fields, and handling it posts
        // one notification and stores the queue state as ready.
        service.onMessageReceived(
            RemoteMessage.Builder("queue@push")
                .setData(
                    mapOf(
                        "type" to "queue_ready",
                        "game_id" to "101",
                        "game_name" to "Star Harbor",
                        "ticket_id" to "qt_push",
                        "ttl_seconds" to "40",
                    ),
                )
                .build(),
        )

        assertEquals(1, notifications.allNotifications.size)
        assertEquals("ready", QueueServiceController.readQueueState(context)?.status)
    }

    @Test
    fun cancelActionOfTheQueueNotificationLeavesTheQueue() {
        val ticket = CloudGameV1Client().joinQueue(101L, "", "")
        // Storing a queueing state posts the notification whose single action is checked next.
        QueueServiceController.syncQueueState(context, 101L, "Star Harbor", ticket.ticketId, null, "queueing", 3, 90)
        val cancel = notifications.allNotifications.single().actions.single().actionIntent

        // The receiver gets the intent saved in the action's PendingIntent, as it would on a tap.
        QueueNotificationActionReceiver().onReceive(context, shadowOf(cancel).savedIntent)

        // The notification is removed at once, but leaving the queue on the backend completes
        // later, so the status is polled for up to ten seconds.
        assertTrue(notifications.allNotifications.isEmpty())
        val deadline = System.currentTimeMillis() + 10_000
        while (CloudGameV1Client().queueStatus.status != "idle" && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertEquals("idle", CloudGameV1Client().queueStatus.status)
    }
}

package com.limelight.notifications

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client
import com.limelight.stub.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QueueNotificationsTest {
    private lateinit var backend: BackendStandIn
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    @Before
    fun signIn() {
        backend = BackendStandIn.start()
        CentralControlClient.setBaseUrl(backend.baseUrl())
        CloudGameV1Client.setBaseUrl(backend.baseUrl())
        CentralControlClient().login("demo", "demo-pass", null)
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        backend.close()
        CentralControlClient.clearAccessToken()
    }

    @Test
    fun queueReadyPushPostsTheReadyAlert() {
        val service = Robolectric.buildService(QueueFirebaseMessagingService::class.java).create().get()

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
        QueueServiceController.syncQueueState(context, 101L, "Star Harbor", ticket.ticketId, null, "queueing", 3, 90)
        val cancel = notifications.allNotifications.single().actions.single().actionIntent

        QueueNotificationActionReceiver().onReceive(context, shadowOf(cancel).savedIntent)

        assertTrue(notifications.allNotifications.isEmpty())
        val deadline = System.currentTimeMillis() + 10_000
        while (CloudGameV1Client().queueStatus.status != "idle" && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertEquals("idle", CloudGameV1Client().queueStatus.status)
    }
}

/*
 * Keeps the backend told of this device's push token for queue notifications. registerCurrentToken
 * and revokeCurrentToken fetch the current token asynchronously and pass it to a network call on a
 * new background thread. registerToken is also called directly when a fresh token arrives.
 * Registration needs both an access token and the queue_notification preference, which defaults to
 * true, while revocation needs only the access token. Network failures are logged and never reach
 * the caller.
 */
package com.limelight.notifications

import android.content.Context
import android.provider.Settings
import com.google.firebase.messaging.FirebaseMessaging
import com.limelight.LimeLog
import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client
import java.util.Locale

object FcmTokenRegistrar {
    fun registerCurrentToken(context: Context) {
        // Checking first avoids an asynchronous token request whose result would be thrown away.
        if (!CentralControlClient.hasAccessToken() || !isQueueNotificationEnabled(context)) {
            return
        }

        runCatching {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    LimeLog.warning("FCM token fetch failed: ${task.exception?.message.orEmpty()}")
                    return@addOnCompleteListener
                }
                val token = task.result
                if (token.isNullOrBlank()) {
                    LimeLog.warning("FCM token fetch failed: empty token")
                    return@addOnCompleteListener
                }

                registerToken(context.applicationContext, token)
            }
        }.onFailure {
            LimeLog.warning("FCM token fetch unavailable: ${it.message.orEmpty()}")
        }
    }

    fun registerToken(context: Context, token: String) {
        // These checks run again because onNewToken calls this directly, and a preference turned
        // off while a fetch was pending still stops registration.
        if (!CentralControlClient.hasAccessToken() || !isQueueNotificationEnabled(context) || token.isBlank()) {
            return
        }
        // The network call gets its own thread so the caller is not blocked, including the fetch
        // callback that the task API runs on the main thread.
        Thread {
            try {
                CloudGameV1Client().registerFcmToken(
                    token,
                    deviceId(context),
                    "1.1.0",
                    Locale.getDefault().language,
                    Locale.getDefault().country,
                    true,
                )
            } catch (e: Exception) {
                LimeLog.warning("FCM token register failed: ${e.message.orEmpty()}")
            }
        }.start()
    }

    fun revokeCurrentToken(context: Context) {
        // Revocation ignores the queue_notification preference, so a token can still be revoked
        // after the user turns notifications off.
        if (!CentralControlClient.hasAccessToken()) {
            return
        }

        runCatching {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // A failed fetch or a blank token ends here without logging, unlike
                    // registration.
                    return@addOnCompleteListener
                }
                val token = task.result
                if (token.isNullOrBlank()) {
                    return@addOnCompleteListener
                }
                Thread {
                    try {
                        CloudGameV1Client().revokeFcmToken(
                            token,
                            deviceId(context),
                            "1.1.0",
                            Locale.getDefault().language,
                            Locale.getDefault().country,
                        )
                    } catch (e: Exception) {
                        LimeLog.warning("FCM token revoke failed: ${e.message.orEmpty()}")
                    }
                }.start()
            }
        }.onFailure {
            LimeLog.warning("FCM token revoke unavailable: ${it.message.orEmpty()}")
        }
    }

    fun isQueueNotificationEnabled(context: Context): Boolean {
        // A missing key reads as true, so notifications stay on until the user turns them off.
        return context.applicationContext.getSharedPreferences("synos_settings", Context.MODE_PRIVATE)
            .getBoolean("queue_notification", true)
    }

    private fun deviceId(context: Context): String {
        // A null ANDROID_ID becomes an empty string and is sent as it is.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
    }
}

/*
 * Sets up crash reporting with device and locale details, logging instead of throwing when the
 * reporting library cannot be used. initialize runs once at startup, and recordNonFatal can be
 * called later from Kotlin or, through JvmStatic, as a static Java call.
 */
package com.limelight.diagnostics

import android.content.Context
import android.os.Build
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.limelight.LimeLog
import java.util.Locale

object CrashReporter {
    fun initialize(context: Context) {
        // Any exception here, such as the reporting instance being unavailable, is caught and only
        // logged.
        runCatching {
            FirebaseCrashlytics.getInstance().apply {
                setCrashlyticsCollectionEnabled(true)
                setCustomKey("device_manufacturer", Build.MANUFACTURER ?: "")
                setCustomKey("device_model", Build.MODEL ?: "")
                setCustomKey("android_sdk", Build.VERSION.SDK_INT)
                setCustomKey("app_locale", context.resources.configuration.locales[0]?.toLanguageTag().orEmpty())
            }
        }.onFailure {
            LimeLog.warning("Crash reporting unavailable: ${it.message.orEmpty()}")
        }
    }

    @JvmStatic
    fun recordNonFatal(context: Context, category: String, throwable: Throwable) {
        runCatching {
            FirebaseCrashlytics.getInstance().apply {
                // Category and locale are set again on each call, so these keys describe the
                // latest recorded error.
                setCustomKey("failure_category", category)
                setCustomKey("app_locale", context.resources.configuration.locales[0]?.toLanguageTag().orEmpty())
                recordException(throwable)
            }
        }.onFailure {
            LimeLog.warning("Failed to record non-fatal error: ${it.message.orEmpty()}")
        }
    }
}

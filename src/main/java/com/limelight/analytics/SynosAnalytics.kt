package com.limelight.analytics

import com.limelight.LimeLog

/**
 * Product events (screens, login/logout, purchase steps) as one ANALYTICS line each in the app
 * log; nothing leaves the device.
 */
object SynosAnalytics {
    fun log(eventName: String, params: Map<String, Any?> = emptyMap()) {
        // Params keep the callers' order, so lines of one event kind line up when read.
        val paramPart = params.entries.joinToString(separator = "") { (key, value) -> " $key=$value" }
        LimeLog.info("ANALYTICS event=$eventName$paramPart")
    }

    fun screen(screenName: String, routeName: String) =
        log("screen_view", mapOf("screen_name" to screenName, "route" to routeName))
}

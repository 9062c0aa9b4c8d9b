package com.norsalix.caiji

import android.app.Application
import android.content.Context
import com.limelight.backend.CentralControlClient
import com.limelight.diagnostics.CrashReporter

/**
 * Restores the access token a sign-in stored, before any screen, push message or notification
 * action needs the clients.
 */
class CaijiApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        CrashReporter.initialize(this)
        val token = getSharedPreferences("central_control_auth", Context.MODE_PRIVATE)
            .getString("access_token", "")
            .orEmpty()
        if (token.isNotBlank()) {
            CentralControlClient.setAccessToken(token)
        }
    }
}

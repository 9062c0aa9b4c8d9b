package com.norsalix.caiji

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.limelight.backend.CentralControlClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CaijiApplicationTest {
    @After
    fun clearToken() {
        CentralControlClient.clearAccessToken()
    }

    @Test
    fun startRestoresTheStoredAccessToken() {
        val app = ApplicationProvider.getApplicationContext<CaijiApplication>()
        CentralControlClient.clearAccessToken()
        app.getSharedPreferences("central_control_auth", Context.MODE_PRIVATE)
            .edit()
            .putString("access_token", "stored-token")
            .commit()

        app.onCreate()

        assertEquals("stored-token", CentralControlClient.getAccessToken())
    }
}

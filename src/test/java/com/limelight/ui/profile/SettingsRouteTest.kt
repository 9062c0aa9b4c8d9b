/*
 * Checks the settings screen without a backend. The language entry calls onLanguageClick, and log
 * out calls onLoggedOut, drops the client's token and removes it from the "central_control_auth"
 * preferences. The token is set both in memory and on disk beforehand, so both removals can be
 * seen.
 */
package com.limelight.ui.profile

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.limelight.R
import com.limelight.backend.CentralControlClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsRouteTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun languageEntryOpensThePageAndLogOutClearsTheToken() {
        CentralControlClient.setAccessToken("settings-test-token")
        val auth = context.getSharedPreferences("central_control_auth", Context.MODE_PRIVATE)
        auth.edit().putString("access_token", "settings-test-token").commit()
        val events = mutableListOf<String>()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            SettingsRoute(
                onBack = {},
                onLoggedOut = { events += "loggedOut" },
                onAboutClick = {},
                onLanguageClick = { events += "language" },
            )
        }

        val language = context.getString(R.string.language_switch_dialog_title)
        val logOut = context.getString(R.string.log_out)
        // Each entry is scrolled into view before it is clicked, since the list may not show it at
        // first.
        composeRule.onNode(hasScrollAction()).performScrollToNode(hasText(language))
        composeRule.onNodeWithText(language).performClick()
        composeRule.onNode(hasScrollAction()).performScrollToNode(hasText(logOut))
        composeRule.onNodeWithText(logOut).performClick()

        // The order shows language was clicked before log out, each exactly once.
        assertEquals(listOf("language", "loggedOut"), events)
        assertFalse(CentralControlClient.hasAccessToken())
        assertNull(auth.getString("access_token", null))
    }
}

package com.limelight.ui.compose

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.WindowManagerGlobal
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client
import com.limelight.compliance.CompliancePreferences
import com.limelight.stub.BackendStandIn
import com.limelight.testing.StandInSession
import com.limelight.testing.waitForText
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en-rUS-w411dp-h891dp-xxhdpi")
class ComposeHostActivityTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @get:Rule
    val session = StandInSession(user = null)

    /**
     * This is a getter, so each use reads the current application context.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Test
    fun unsupportedVersionIsHeldAtTheForceUpdateDialog() {
        val seed = BackendStandIn.loadSeed()
        // A minimum supported version code above the app's own makes startup demand an update, and
        // the login buttons never show.
        seed.getJSONObject("client_version").put("min_supported_version_code", 2_000_000)
        start(seed)

        composeRule.waitForText("This version is no longer supported. Install the latest version to keep playing.")
        assertFalse(composeRule.shows("Sign in with WeChat"))
    }

    @Test
    fun registerThroughTheServerFieldSignsInAndStoresTheToken() {
        val url = session.backend.baseUrl()
        // The clients start at a closed port; only the login screen's server field points them
        // at the stand-in.
        CentralControlClient.setBaseUrl("http://127.0.0.1:9")
        CloudGameV1Client.setBaseUrl("http://127.0.0.1:9")
        launch(Intent(context, ComposeHostActivity::class.java))

        // WeChat is not installed, so its button falls back to the account form.
        composeRule.waitForText("Sign in with WeChat").performClick()
        // The agreement has to be accepted before the WeChat fallback message appears.
        composeRule.waitForText("I agree").performClick()
        composeRule.waitForText("WeChat is not available on this device. Sign in with an account instead.")
        composeRule.onNode(hasSetTextAction() and hasText("Server address")).performTextReplacement(url)
        composeRule.onNodeWithText("Create account").performScrollTo().performClick()
        composeRule.onNode(hasSetTextAction() and hasText("Username")).performTextReplacement("host-user")
        composeRule.onNode(hasSetTextAction() and hasText("Password")).performTextReplacement("host-pass-1")
        composeRule.onNodeWithText("Create account").performScrollTo().performClick()

        // Signed in: the youth-mode notice of the default policy opens over the library; its main
        // button turns youth mode on.
        composeRule.waitForText("Turn on and continue").performClick()
        // The test waits for the notice to close before reading the stored state.
        composeRule.waitUntil(30_000) { !composeRule.shows("Turn on and continue") }
        assertTrue(CompliancePreferences.isYouthModeEnabled(context))
        // The token is also saved in the central_control_auth preferences and must match the one
        // in memory.
        val stored = context.getSharedPreferences("central_control_auth", Context.MODE_PRIVATE)
            .getString("access_token", "")
        assertEquals(CentralControlClient.getAccessToken(), stored)
        assertEquals(url, CentralControlClient.getBaseUrl())
        // A profile request must succeed with the stored token and URL; a V1Exception here fails
        // the test.
        CloudGameV1Client().profile
    }

    @Test
    fun blockedRegionGetsTheRegionPageInsteadOfTheLogin() {
        val seed = BackendStandIn.loadSeed()
        // A whitelist holding only CN keeps this device out, so the region page shows instead of
        // the login.
        seed.getJSONObject("region_access").put("whitelist", JSONArray().put("CN"))
        start(seed)

        composeRule.waitForText("Not available in your region")
        assertFalse(composeRule.shows("Sign in with WeChat"))
    }

    @Test
    fun anExpiredTokenResetsToTheLoginScreen() {
        val seed = BackendStandIn.loadSeed()
        // With the startup notice off, nothing covers the screens the test waits for.
        seed.getJSONObject("youth_mode").put("show_startup_notice", false)
        signInAsDemo(seed)
        // The token is expired after sign-in but before launch, so the host starts with a token
        // the backend refuses.
        session.backend.expireToken(CentralControlClient.getAccessToken())
        launch(Intent(context, ComposeHostActivity::class.java))

        composeRule.waitForText("Sign in with WeChat")
        // Returning to login also clears the stored token.
        assertFalse(CentralControlClient.hasAccessToken())
    }

    @Test
    fun signOutFromSettingsReturnsToTheLoginScreen() {
        val seed = BackendStandIn.loadSeed()
        seed.getJSONObject("youth_mode").put("show_startup_notice", false)
        signInAsDemo(seed)
        // The start_page extra opens the host directly on settings.
        launch(Intent(context, ComposeHostActivity::class.java).putExtra("start_page", "settings"))

        composeRule.waitForText("Log out").performScrollTo().performClick()

        composeRule.waitForText("Sign in with WeChat")
        assertFalse(CentralControlClient.hasAccessToken())
    }

    @Test
    fun queueNotificationLaunchWaitsForTheIdentityDialog() {
        val seed = BackendStandIn.loadSeed()
        // Restrictions are not enforced, and the first seeded user (demo) loses its mainland
        // identity, so the identity dialog is what holds the launch.
        seed.getJSONObject("youth_mode").put("show_startup_notice", false).put("enforce_restrictions", false)
        seed.getJSONArray("users").getJSONObject(0).remove("mainland_identity")
        signInAsDemo(seed)
        val ticket = CloudGameV1Client().joinQueue(101L, "", "")
        // A machine is free, so the ticket is ready at once.
        assertEquals("ready", ticket.status)
        // These extras open the queue-ready dialog for this ticket, the same way the
        // notification-tap test below does.
        launch(
            Intent(context, ComposeHostActivity::class.java)
                .putExtra("game_id", 101L)
                .putExtra("ticket_id", ticket.ticketId)
                .putExtra("open_queue_ready", true),
        )

        composeRule.waitForText("Start now").performClick()

        // The demo profile has no verified identity here, so the launch is held behind the dialog.
        composeRule.waitForText("Real-name verification")
        // No game activity has started while the dialog is open.
        assertNull(startedGame())
        // A name not in Han characters is refused on the first tap, before anything is sent.
        composeRule.onNode(hasSetTextAction() and hasText("Full name")).performTextReplacement("Ada Lovelace")
        composeRule.onNode(hasSetTextAction() and hasText("ID number")).performTextReplacement("11010519491231002X")
        composeRule.waitForText("Verify and play").performScrollTo().performClick()
        composeRule.waitForText("Please enter a valid name.")
        assertNull(startedGame())
        // The name field now shows the typed name as its text, so it is found by that text.
        composeRule.onNode(hasSetTextAction() and hasText("Ada Lovelace")).performTextReplacement("张三")
        composeRule.waitForText("Verify and play").performScrollTo().performClick()

        var started: Intent? = null
        // The launch goes out only after the backend accepts the identity, so startedGame is
        // polled, and the captured intent must carry game 101.
        composeRule.waitUntil(30_000) { startedGame().also { started = it } != null }
        assertEquals(101L, started!!.getLongExtra("CloudGameId", 0L))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aNotificationTapReachesTheRunningHost() {
        val seed = BackendStandIn.loadSeed()
        seed.getJSONObject("youth_mode").put("show_startup_notice", false)
        signInAsDemo(seed)
        val ticket = CloudGameV1Client().joinQueue(101L, "", "")
        // This time the host is already running and showing the library when the intent arrives
        // through newIntent.
        val host = Robolectric.buildActivity(ComposeHostActivity::class.java).setup()
        composeRule.waitForText("Search games")

        host.newIntent(
            Intent(context, ComposeHostActivity::class.java)
                .putExtra("game_id", 101L)
                .putExtra("ticket_id", ticket.ticketId)
                .putExtra("open_queue_ready", true),
        )

        composeRule.waitForText("Start now")
        // The poll brings the time left to join (the stand-in's 50 s), so the countdown starts there.
        composeRule.waitUntil(30_000) { composeRule.shows("00:5", substring = true) || composeRule.shows("00:4", substring = true) }
        for (text in listOf("00:", "Leave queue", "Start now")) {
            // Each text must reach at least 3:1 against its own background.
            assertTrue("$text reads on the dialog", contrastOf(text) >= 3.0)
        }
    }

    // The dialog as drawn: the lightest and darkest pixels of a line's bounds (WCAG contrast).
    private fun contrastOf(text: String): Double {
        val bounds = composeRule.onAllNodes(hasText(text, substring = true)).onFirst().fetchSemanticsNode().boundsInWindow
        val global = WindowManagerGlobal.getInstance()
        // The last root view is taken to be the dialog, the most recently added window.
        val dialog = global.getRootView(global.viewRootNames.last())
        val bitmap = Bitmap.createBitmap(dialog.width, dialog.height, Bitmap.Config.ARGB_8888)
        dialog.draw(Canvas(bitmap))
        // Every pixel inside the text bounds gives a relative luminance, and brightest plus 0.05
        // over darkest plus 0.05 is the ratio; white on black gives 1.05 / 0.05 = 21.
        val luminances = (bounds.left.toInt() until bounds.right.toInt()).flatMap { x ->
            (bounds.top.toInt() until bounds.bottom.toInt()).map { y -> Color.valueOf(bitmap.getPixel(x, y)).luminance() }
        }
        return (luminances.max() + 0.05) / (luminances.min() + 0.05)
    }

    @Test
    fun pagesOpenFromTheirEntriesAndBackReturns() {
        val seed = BackendStandIn.loadSeed()
        seed.getJSONObject("youth_mode").put("show_startup_notice", false)
        signInAsDemo(seed)
        val activity = Robolectric.buildActivity(
            ComposeHostActivity::class.java,
            Intent(context, ComposeHostActivity::class.java).putExtra("start_page", "profile"),
        ).setup().get()
        // Back goes through the activity's dispatcher, the same path as the system back button.
        val back = { activity.onBackPressedDispatcher.onBackPressed() }
        // Invite friends shows only on the profile page, so seeing it marks a return there.
        val profileShown = "Invite friends"

        composeRule.waitForText("Cloud saves").performClick()
        // The saves page has no text checked, so leaving the profile counts as the page having
        // opened.
        composeRule.waitUntil(30_000) { !composeRule.shows(profileShown) }
        back()
        composeRule.waitForText("Buy tokens").performClick()
        // Usage log leads to Order records, and two backs return first to the balance page and
        // then to the profile.
        composeRule.waitForText("Usage log").performClick()
        composeRule.waitForText("Order records")
        back()
        composeRule.waitForText("Current balance")
        back()
        composeRule.waitForText("Member center").performClick()
        composeRule.waitForText("Membership Terms")
        back()
        composeRule.waitForText(profileShown)
        // Settings is found by its content description and click action, since it has no text.
        composeRule.onNode(hasContentDescription("设置") and hasClickAction()).performClick()
        composeRule.waitForText("About Caiji").performScrollTo().performClick()
        composeRule.waitForText("Check for updates")
        back()
        composeRule.waitForText("Language").performScrollTo().performClick()
        // Only the start of the follow-system entry is matched.
        composeRule.waitUntil(30_000) { composeRule.shows("Follow system (", substring = true) }
        back()
        composeRule.waitForText("Log out")
        back()
        composeRule.waitForText(profileShown)
        // Back from the profile lands on the library, which Search games marks.
        back()
        composeRule.waitForText("Search games")
    }

    // Other starts (the notification-permission request) are skipped.
    private fun startedGame(): Intent? {
        val app = shadowOf(context as Application)
        while (true) {
            // Each call takes one started intent and gives null when none is left, so the loop
            // drains starts until it finds a Game start.
            val intent = app.nextStartedActivity ?: return null
            if (intent.component?.className == "com.limelight.Game") return intent
        }
    }

    private fun signInAsDemo(seed: JSONObject) {
        session.restart(seed)
        session.signIn("demo")
    }

    /**
     * Nobody is signed in, so the host opens on whatever the seed's startup checks lead to.
     */
    private fun start(seed: JSONObject) {
        session.restart(seed)
        launch(Intent(context, ComposeHostActivity::class.java))
    }

    private fun launch(intent: Intent) {
        Robolectric.buildActivity(ComposeHostActivity::class.java, intent).setup()
    }

    /**
     * Unlike waitForText, this checks once without waiting, for use in absence checks and inside
     * waitUntil.
     */
    private fun ComposeTestRule.shows(text: String, substring: Boolean = false): Boolean =
        onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
}

package com.limelight

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client
import com.limelight.stub.BackendStandIn
import com.limelight.stub.GameStreamStandIn
import com.limelight.ui.hud.SynosGameLoadingView
import com.limelight.ui.hud.SynosLoadingStatus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w891dp-h411dp-land-xxhdpi")
class GameTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val stream = GameStreamStandIn.start()
    private lateinit var backend: BackendStandIn
    private lateinit var controller: ActivityController<Game>

    @After
    fun stop() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
        if (::backend.isInitialized) backend.close()
        stream.close()
    }

    private fun launch(settings: (JSONObject) -> Unit = {}): Game {
        val seed = BackendStandIn.loadSeed()
        for (i in 0 until seed.getJSONArray("nodes").length()) {
            seed.getJSONArray("nodes").getJSONObject(i).put("moonlight_port", stream.port())
        }
        settings(seed.getJSONObject("settings"))
        backend = BackendStandIn.start(0, seed)
        CentralControlClient.setBaseUrl(backend.baseUrl())
        CloudGameV1Client.setBaseUrl(backend.baseUrl())
        CentralControlClient.setUiLanguageTag("en")
        CentralControlClient().login("demo", "demo-pass", null)
        val intent = Intent(ApplicationProvider.getApplicationContext(), Game::class.java)
            .putExtra("CloudGameId", 101L)
            .putExtra("CloudGameName", "Star Harbor")
        controller = Robolectric.buildActivity(Game::class.java, intent).setup()
        return controller.get()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
            // Advances the main clock too, so the loading screen's animations run their course.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            composeRule.mainClock.advanceTimeBy(20)
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Game.loadingView(): SynosGameLoadingView {
        val root = requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        return (0 until root.childCount).map(root::getChildAt).filterIsInstance<SynosGameLoadingView>().single()
    }

    private fun readySession(game: Game) {
        waitFor("the first frame") { game.loadingView().visibility == View.GONE }
    }

    @Test
    fun launchRunsTheSessionUntilTheStreamShowsItsFirstFrame() {
        val game = launch()
        readySession(game)

        val sessionId = stream.sessionIds().single()
        val session = CloudGameV1Client().getSession(sessionId)
        assertEquals(101L, session.gameId)
        waitFor("the heartbeat") { CloudGameV1Client().getSession(sessionId).status == "streaming" }
    }

    @Test
    fun aSettingChangedInTheMenuIsKept() {
        val game = launch()
        readySession(game)

        composeRule.onNodeWithContentDescription("Game menu").performClick()
        // The switch row sits below the fold of this short screen, so the tap goes through its click
        // action. The hide-keys switch shares the row; vibration's is the second.
        composeRule.onAllNodes(hasClickAction() and hasAnySibling(hasText("Key vibration")), useUnmergedTree = true)[1]
            .performSemanticsAction(SemanticsActions.OnClick)
        composeRule.waitForIdle()

        assertFalse(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("synos_vibration_enabled", true))
    }

    @Test
    fun exitAfterTheSurveySendsTheFeedbackAndStopsTheSession() {
        val game = launch()
        readySession(game)
        val sessionId = stream.sessionIds().single()

        game.onBackPressedDispatcher.onBackPressed()
        composeRule.onNodeWithText("Exit").performClick()
        composeRule.onNodeWithText("Network lag").performClick()
        composeRule.onNodeWithText("Submit").performScrollTo().performClick()
        waitFor("the activity to finish") { game.isFinishing }

        val feedback = backend.sessionFeedback(sessionId).single()
        assertEquals("early_exit", feedback.getString("feedback_type"))
        assertEquals("network_lag", feedback.getJSONArray("reasons").getString(0))
        assertEquals("ended", CloudGameV1Client().getSession(sessionId).status)
    }

    @Test
    fun aHeartbeatReportingLowBalanceShowsTheTopUpWarning() {
        // The balance lasts two hours locally; only the backend calls it low.
        launch { it.put("low_balance_seconds", 24 * 3600) }

        composeRule.waitUntil(20_000) {
            composeRule.onAllNodes(hasText("Your tokens are running out. Top up to keep playing.")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun aPadButtonTheControlsLeaveReachesTheGameOnce() {
        val game = launch()
        readySession(game)

        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            game.dispatchKeyEvent(KeyEvent(0, 0, action, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 0, 0, 0, InputDevice.SOURCE_GAMEPAD))
        }
        // Events arrive in order, so a press sent twice would be in before the release.
        waitFor("the pad key's release") { stream.inputEvents().any { it.optInt("js_code") == 0xC8 && !it.getBoolean("down") } }

        val presses = stream.inputEvents().filter { it.optInt("js_code") == 0xC8 && it.getBoolean("down") }
        assertEquals(1, presses.size)
        assertTrue(presses.single().getBoolean("physical_gamepad"))
    }

    @Test
    fun aCustomLayoutMadeInTheMenuIsStillListedAfterARestart() {
        launch()
        composeRule.onNodeWithContentDescription("Game menu").performClick()
        composeRule.onNodeWithText("Create custom layout").performSemanticsAction(SemanticsActions.OnClick)
        composeRule.onNodeWithText("Create").performClick()
        composeRule.onNodeWithText("OK").performClick()
        composeRule.waitForIdle()

        controller.recreate()
        composeRule.onNodeWithContentDescription("Game menu").performClick()

        composeRule.onNodeWithText("Gamepad 1").assertExists()
    }

    @Test
    fun backendStagesMapOntoTheLoadingStatuses() {
        assertEquals(SynosLoadingStatus.WaitGameWindowReady, loadingStatusOf("launching", "wait_game_window_ready"))
        assertEquals(SynosLoadingStatus.Starting, loadingStatusOf("launching", "starting_game"))
        assertEquals(SynosLoadingStatus.Ready, loadingStatusOf("ready_to_connect", "ready_to_connect"))
        assertEquals(SynosLoadingStatus.Running, loadingStatusOf("streaming", "streaming"))
        assertEquals(SynosLoadingStatus.Idle, loadingStatusOf("unknown", ""))
    }
}

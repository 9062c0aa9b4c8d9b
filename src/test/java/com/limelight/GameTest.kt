/*
 * Drives the Game activity end to end under Robolectric on a landscape phone screen. launch seeds
 * the backend through the session rule, points every node at a local game-stream server and starts
 * the activity for one cloud game. Most tests wait until the loading view hides, then send menu
 * taps, key, pad or mouse events. They check what reached the stream server's hello and input log,
 * the backend's session and feedback records, or stored preferences. waitFor advances the main
 * looper and the Compose clock together. Teardown destroys the activity before closing the stream
 * server.
 */
package com.limelight

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.limelight.backend.CloudGameV1Client
import com.limelight.stub.BackendStandIn
import com.limelight.stub.GameStreamStandIn
import com.limelight.testing.StandInSession
import com.limelight.testing.waitForText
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

    @get:Rule
    val session = StandInSession(uiLanguageTag = "en")

    /**
     * Created with each test instance, so each test gets its own server, which stop closes.
     */
    private val stream = GameStreamStandIn.start()
    /**
     * Assigned only by launch, which is why stop checks isInitialized before tearing the activity
     * down.
     */
    private lateinit var controller: ActivityController<Game>

    @After
    fun stop() {
        // Pause, stop and destroy follow the lifecycle order, so the activity is gone before the
        // stream server it talks to closes.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        stream.close()
    }

    /**
     * The settings lambda edits the seed's settings object before the backend restarts with it.
     * The bitrate extra is added only when given, so otherwise the activity uses its own default.
     * setup() takes the activity through create, start and resume before returning it.
     */
    private fun launch(bitrateMbps: Int? = null, settings: (JSONObject) -> Unit = {}): Game {
        val seed = BackendStandIn.loadSeed()
        for (i in 0 until seed.getJSONArray("nodes").length()) {
            // Every seeded node gets the local server's port, so whichever node the session picks,
            // the stream connects to this server.
            seed.getJSONArray("nodes").getJSONObject(i).put("moonlight_port", stream.port())
        }
        settings(seed.getJSONObject("settings"))
        session.restart(seed)
        val intent = Intent(ApplicationProvider.getApplicationContext(), Game::class.java)
            .putExtra("CloudGameId", 101L)
            .putExtra("CloudGameName", "Star Harbor")
        bitrateMbps?.let { intent.putExtra("CloudGameBitrateMbps", it) }
        controller = Robolectric.buildActivity(Game::class.java, intent).setup()
        return controller.get()
    }

    /**
     * Polls for up to 30 s of wall time. Each round idles the main looper for 20 ms, advances the
     * Compose clock 20 ms and sleeps 20 ms of real time, so work on other threads can move forward
     * too.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
            // Advances the main clock too, so the loading screen's animations run their course.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            composeRule.mainClock.advanceTimeBy(20)
            Thread.sleep(20)
        }
        // Runs whatever became due on the main looper by the time the condition held, so the test
        // sees its effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Game.loadingView(): SynosGameLoadingView {
        val root = requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // The content's first child must hold exactly one SynosGameLoadingView; single() throws if
        // there are none or several.
        return (0 until root.childCount).map(root::getChildAt).filterIsInstance<SynosGameLoadingView>().single()
    }

    /** The game's own pad layout (one key, A, sending space) replaces the official one, which has a B. */
    private fun waitForTheGamesLayout() {
        // Waits up to 30 s for no "B" label and at least one "A" label at the same time.
        composeRule.waitUntil(30_000) {
            composeRule.onAllNodesWithText("B").fetchSemanticsNodes().isEmpty() &&
                composeRule.onAllNodesWithText("A").fetchSemanticsNodes().isNotEmpty()
        }
    }

    private fun readySession(game: Game) {
        // The session counts as ready once the loading view is GONE, which happens only after the
        // first frame.
        waitFor("the first frame") { game.loadingView().visibility == View.GONE }
    }

    @Test
    fun launchRunsTheSessionUntilTheStreamShowsItsFirstFrame() {
        val game = launch(bitrateMbps = 3)
        readySession(game)

        // The stream runs at the bitrate chosen on the detail page, not the session's.
        val hello = stream.hellos().single()
        // The hello sent by the stream carries the 3 Mbps passed in the launch intent.
        assertEquals(3, hello.getInt("bitrate_mbps"))
        // The hello's session id ties the stream to the backend's session record for the launched
        // game, id 101.
        val sessionId = hello.getString("session_id")
        val session = CloudGameV1Client().getSession(sessionId)
        assertEquals(101L, session.gameId)
        // The status reads streaming only after a heartbeat reaches the backend, so this waits
        // rather than asserting at once.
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

        // The read defaults to true, so false can only come from the tapped switch writing the
        // preference.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("synos_vibration_enabled", true))
    }

    @Test
    fun exitAfterTheSurveySendsTheFeedbackAndStopsTheSession() {
        val game = launch()
        readySession(game)
        // Read before exiting, so the feedback and the session status can be looked up once the
        // activity is gone.
        val sessionId = stream.hellos().single().getString("session_id")

        // Back opens the exit flow: Exit, then a survey where one reason is chosen and submitted.
        game.onBackPressedDispatcher.onBackPressed()
        composeRule.onNodeWithText("Exit").performClick()
        composeRule.onNodeWithText("Network lag").performClick()
        // Submit may sit below the fold of this short screen, so it is scrolled into view first.
        composeRule.onNodeWithText("Submit").performScrollTo().performClick()
        waitFor("the activity to finish") { game.isFinishing }

        // Exactly one feedback record is expected. The chosen label arrives as the reason code
        // network_lag, with type early_exit.
        val feedback = session.backend.sessionFeedback(sessionId).single()
        assertEquals("early_exit", feedback.getString("feedback_type"))
        assertEquals("network_lag", feedback.getJSONArray("reasons").getString(0))
        // The session is ended on the backend as well, not only closed on the device.
        assertEquals("ended", CloudGameV1Client().getSession(sessionId).status)
    }

    @Test
    fun aHeartbeatReportingLowBalanceShowsTheTopUpWarning() {
        // The balance lasts two hours locally; only the backend calls it low.
        launch { it.put("low_balance_seconds", 24 * 3600) }

        // 24 × 3600 = 86 400 s is the backend's low-balance threshold, far above the two hours
        // left, so the warning must come from the heartbeat's verdict.
        composeRule.waitForText("Your tokens are running out. Top up to keep playing.")
    }

    @Test
    fun aPadButtonTheControlsLeaveReachesTheGameOnce() {
        val game = launch()
        readySession(game)

        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            // A gamepad-source KEYCODE_BUTTON_A down and up, sent straight to the activity.
            game.dispatchKeyEvent(KeyEvent(0, 0, action, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 0, 0, 0, InputDevice.SOURCE_GAMEPAD))
        }
        // Events arrive in order, so a press sent twice would be in before the release.
        waitFor("the pad key's release") { stream.inputEvents().any { it.optInt("js_code") == 0xC8 && !it.getBoolean("down") } }

        // 0xC8 is BUTTON_A's JS code. Counting presses after the release has arrived catches a
        // button forwarded through two paths.
        val presses = stream.inputEvents().filter { it.optInt("js_code") == 0xC8 && it.getBoolean("down") }
        assertEquals(1, presses.size)
        // The press is marked as coming from a physical pad.
        assertTrue(presses.single().getBoolean("physical_gamepad"))
    }

    @Test
    fun aPadStickMovedReachesTheGame() {
        val game = launch()
        readySession(game)

        // Full right on the left stick's X axis, with every other axis at 0.
        val coords = MotionEvent.PointerCoords().apply { setAxisValue(MotionEvent.AXIS_X, 1f) }
        val properties = MotionEvent.PointerProperties().apply { toolType = MotionEvent.TOOL_TYPE_UNKNOWN }
        game.dispatchGenericMotionEvent(
            MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, arrayOf(properties), arrayOf(coords), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0),
        )

        // Any left_x above 0.9 shows the full deflection arrived as a joystick event.
        waitFor("the stick") { stream.inputEvents().any { it.optString("type") == "joystick" && it.getDouble("left_x") > 0.9 } }
    }

    @Test
    fun anOnScreenKeyPressReachesTheGame() {
        val game = launch()
        readySession(game)
        // The A key exists only in the game's layout, so the test waits for that layout before
        // touching it.
        waitForTheGamesLayout()

        // Presses and releases at the centre of the A key.
        composeRule.onNodeWithText("A").performTouchInput { down(center); up() }

        // The game's layout sends space for A, so the test waits for its release and then checks
        // the press came too.
        waitFor("the key's release") { stream.inputEvents().any { it.optInt("key_code") == KeyEvent.KEYCODE_SPACE && !it.getBoolean("down") } }
        assertTrue(stream.inputEvents().any { it.optInt("key_code") == KeyEvent.KEYCODE_SPACE && it.getBoolean("down") })
    }

    @Test
    fun aTypedCharacterReachesTheGameAsItsKeysym() {
        val game = launch()
        readySession(game)

        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            // A KEYCODE_A from the virtual keyboard device, whose character map supplies the 'a'
            // sent as the keysym.
            game.dispatchKeyEvent(KeyEvent(0, 0, action, KeyEvent.KEYCODE_A, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD))
        }

        waitFor("the keysym's release") { stream.inputEvents().any { it.optInt("keysym") == 'a'.code && !it.getBoolean("down") } }
    }

    @Test
    fun aMouseClickReachesTheGameAtItsPlaceOnTheVideo() {
        val game = launch()
        readySession(game)
        val root = game.requireViewById<View>(android.R.id.content)

        // The game's pad layout keeps the mouse absolute (not captured). A mouse button reaches the window as a button press and release of the pointer.
        for ((action, buttons) in listOf(MotionEvent.ACTION_BUTTON_PRESS to MotionEvent.BUTTON_PRIMARY, MotionEvent.ACTION_BUTTON_RELEASE to 0)) {
            // Half the width and a quarter of the height, matching the 0.5 and 0.25 the asserts
            // expect, each within 0.01.
            val coords = MotionEvent.PointerCoords().apply { x = root.width / 2f; y = root.height / 4f }
            val properties = MotionEvent.PointerProperties().apply { toolType = MotionEvent.TOOL_TYPE_MOUSE }
            game.dispatchGenericMotionEvent(
                MotionEvent.obtain(0, 0, action, 1, arrayOf(properties), arrayOf(coords), 0, buttons, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0),
            )
        }

        waitFor("the click's release") { stream.inputEvents().any { it.optString("type") == "mouse_click" && !it.getBoolean("pressed") } }
        // The first mouse_click event is the press. The primary button arrives as button 0.
        val press = stream.inputEvents().first { it.optString("type") == "mouse_click" }
        assertTrue(press.getBoolean("pressed"))
        assertEquals(0, press.getInt("button"))
        assertEquals(0.5, press.getDouble("x"), 0.01)
        assertEquals(0.25, press.getDouble("y"), 0.01)
    }

    @Test
    fun aMouseDraggedWithItsButtonHeldReachesTheGameAsAMove() {
        val game = launch()
        readySession(game)
        val root = game.requireViewById<View>(android.R.id.content)

        // A held button turns the pointer's moves into touch events: down, move, up.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0.25f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_UP to 0.5f)) {
            // The pointer moves from a quarter to half of the width at a fixed quarter height.
            val coords = MotionEvent.PointerCoords().apply { this.x = root.width * x; y = root.height / 4f }
            val properties = MotionEvent.PointerProperties().apply { toolType = MotionEvent.TOOL_TYPE_MOUSE }
            // Buttons are cleared only on UP, so DOWN and MOVE carry the held primary button.
            val buttons = if (action == MotionEvent.ACTION_UP) 0 else MotionEvent.BUTTON_PRIMARY
            game.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, 1, arrayOf(properties), arrayOf(coords), 0, buttons, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0),
            )
        }

        // An x above 0.49 can only come from the move to half width, not from the press at 0.25.
        waitFor("the drag's move") { stream.inputEvents().any { it.optString("type") == "mouse_move" && it.getDouble("x") > 0.49 } }
    }

    @Test
    fun aLayoutEditedInTheMenuSurvivesARestart() {
        // No readySession here: only the layout has to load before the menu is used.
        launch()
        waitForTheGamesLayout()
        composeRule.onNodeWithContentDescription("Game menu").performClick()
        // Create, then confirm with OK, makes a copy of the layout and opens it in the editor.
        composeRule.onNodeWithText("Create custom layout").performSemanticsAction(SemanticsActions.OnClick)
        composeRule.onNodeWithText("Create").performClick()
        composeRule.onNodeWithText("OK").performClick()
        // The new layout opens in the editor; a key tapped there opens its settings, where it is deleted.
        composeRule.onNodeWithText("B").performClick()
        // Deleting the B key changes the new layout, so its absence after the restart shows the
        // edit was saved.
        composeRule.onNodeWithText("Delete key").performClick()
        composeRule.waitForIdle()

        // Rebuilds the activity, so the layout list must be read back from storage.
        controller.recreate()
        waitForTheGamesLayout()
        composeRule.onNodeWithContentDescription("Game menu").performClick()
        // The created layout is picked from the menu by its name and applied with Use.
        composeRule.onNodeWithText("Gamepad 1").performSemanticsAction(SemanticsActions.OnClick)
        composeRule.onNodeWithText("Use").performClick()
        composeRule.onNodeWithContentDescription("Close").performClick()
        composeRule.waitForIdle()

        // The edited layout is in use: A is still there and the deleted B is gone.
        composeRule.onNodeWithText("A").assertExists()
        composeRule.onNodeWithText("B").assertDoesNotExist()
    }

    @Test
    fun backendStagesMapOntoTheLoadingStatuses() {
        // The backend's status and stage strings map to loading statuses. An unknown status with
        // an empty stage gives Idle.
        assertEquals(SynosLoadingStatus.WaitGameWindowReady, loadingStatusOf("launching", "wait_game_window_ready"))
        assertEquals(SynosLoadingStatus.Starting, loadingStatusOf("launching", "starting_game"))
        assertEquals(SynosLoadingStatus.Ready, loadingStatusOf("ready_to_connect", "ready_to_connect"))
        assertEquals(SynosLoadingStatus.Running, loadingStatusOf("streaming", "streaming"))
        assertEquals(SynosLoadingStatus.Idle, loadingStatusOf("unknown", ""))
    }
}

/*
 * Runs one cloud game session for the game id in the launching intent, from the backend's start
 * call to a live stream. runSession steps the session through pairing, launching and waiting on
 * the IO dispatcher until the backend asks for a connect, then hands host and port to a
 * GameStreamConnection. That connection's callbacks start heartbeats on the first frame, feed
 * network figures to the HUD and offer an exit when the link drops. Input from the virtual
 * controls, passthrough touches and physical pads all funnels through onSynosInputEvent into the
 * stream. Exit, restart and other ways of leaving stop the session on one executor, and the
 * exiting flag keeps that from happening twice.
 */
package com.limelight

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.android.xcompute.synos.core.model.input.GameInputEvent
import com.android.xcompute.synos.core.model.input.InputControlFamily
import com.android.xcompute.synos.feature.play.input.logic.dispatchPhysicalGamepadKeyEvent
import com.android.xcompute.synos.feature.play.input.logic.dispatchPhysicalGamepadMotionEvent
import com.android.xcompute.synos.feature.play.input.ui.PhysicalGamepadDispatchState
import com.limelight.backend.CloudGameV1Client
import com.limelight.ui.compose.ComposeHostActivity
import com.limelight.ui.hud.GameEarlyExitReason
import com.limelight.ui.hud.GameHudComposeView
import com.limelight.ui.hud.SynosGameLoadingView
import com.limelight.ui.hud.SynosLoadingStatus
import com.limelight.ui.hud.SynosVirtualControlsView
import java.io.IOException
import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The streaming screen: runs the game session on the backend, streams from the machine it gets and
 * hosts the loading screen, the HUD with its menu, and the virtual controls over the stream.
 */
@Suppress("DEPRECATION")
class Game : ComponentActivity(),
    SynosVirtualControlsView.InputListener,
    GameHudComposeView.SettingsChangeListener,
    GameHudComposeView.MenuVisibilityListener,
    GameHudComposeView.EarlyExitSurveyListener,
    GameStreamConnection.Listener {

    /**
     * Default shared preferences holding the control and HUD settings; setUpViews reads them and
     * each settings callback writes one back.
     */
    private lateinit var prefs: SharedPreferences
    /**
     * Black placeholder under the overlays; its width and height scale passthrough touches into
     * the 0 to 1 range.
     */
    private lateinit var streamView: View
    private lateinit var controls: SynosVirtualControlsView
    private lateinit var hud: GameHudComposeView
    private lateinit var loading: SynosGameLoadingView
    private val client = CloudGameV1Client()
    private val heartbeatClient = CloudGameV1Client.heartbeatClient()
    // Feedback and stop share one thread, so feedback always reaches the session before it ends.
    private val sessionCalls = Executors.newSingleThreadExecutor()
    /**
     * Comes from the intent; a missing or non-positive id ends the activity in onCreate.
     */
    private var gameId = 0L
    /**
     * Empty until the backend returns the first session; stopSession and survey feedback skip
     * their backend calls while it is empty.
     */
    private var sessionId = ""
    /**
     * Null until runSession reaches the connect step, so input sent before then is dropped by the
     * safe calls.
     */
    private var stream: GameStreamConnection? = null
    /**
     * Carries pad state from one generic motion event to the next for physical pad dispatch.
     */
    private val padState = PhysicalGamepadDispatchState()
    /**
     * Written from the stream's reader thread in onStreamStats and read by the heartbeat loop,
     * hence volatile like lossPercent.
     */
    @Volatile private var lastRttMs = 0.0
    @Volatile private var lossPercent = 0f
    /**
     * Set only by exitGame or restartGame; it ends the heartbeat loop, blocks a second exit or
     * restart, keeps onDestroy from stopping the session again and suppresses the disconnect
     * dialog.
     */
    private var exiting = false
    /**
     * Non-null from opening checkout until a balance load succeeds; while set, each onResume
     * reloads the balance to detect a top-up.
     */
    private var balanceBeforeCheckout: Long? = null
    /**
     * Last loaded balance, snapshotted into balanceBeforeCheckout when checkout opens.
     */
    private var balanceCents = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gameId = intent.getLongExtra(EXTRA_GAME_ID, 0L)
        // Finishing here returns before any view is built, so hud stays uninitialized; onDestroy
        // checks that before stopping a session.
        if (gameId <= 0L) {
            finish()
            return
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        streamView = View(this).apply { setBackgroundColor(Color.BLACK) }
        controls = SynosVirtualControlsView(this)
        hud = GameHudComposeView(this)
        loading = SynosGameLoadingView(this)
        // FrameLayout draws children in add order: stream at the bottom, then controls, HUD, and
        // the loading screen on top.
        setContentView(FrameLayout(this).apply {
            for (view in listOf(streamView, controls, hud, loading)) {
                addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            }
        })
        setUpViews()
        // Back goes through the HUD's confirmation instead of finishing directly, so the session
        // is stopped through exitGame.
        onBackPressedDispatcher.addCallback(this) { hud.requestExitWithConfirmation() }

        loading.showLoading()
        // Session, input layouts and balance load in three independent coroutines; the last two do
        // not wait on the session.
        lifecycleScope.launch { runSession(intent.getStringExtra(EXTRA_NODE_CODE)) }
        lifecycleScope.launch { loadInputLayouts() }
        lifecycleScope.launch { loadBalance() }
    }

    override fun onResume() {
        super.onResume()
        if (balanceBeforeCheckout != null) {
            lifecycleScope.launch { loadBalance() }
        }
    }

    override fun onDestroy() {
        stream?.close()
        // Leaving by any other way than the menu's exit still ends the session on the backend.
        if (::hud.isInitialized && isFinishing && !exiting) {
            stopSession()
        }
        // shutdown refuses only new tasks, so a stop or feedback call already queued still runs.
        sessionCalls.shutdown()
        super.onDestroy()
    }

    private fun setUpViews() {
        // Defaults on first run: controls shown, vibration on, opacity 50, both sensitivities 50;
        // relative mouse defaults to true and only reaches the HUD and the preference.
        val controlsVisible = prefs.getBoolean(PREF_CONTROLS_VISIBLE, true)
        val vibration = prefs.getBoolean(PREF_VIBRATION, true)
        val opacity = prefs.getInt(PREF_BUTTON_OPACITY, 50)
        val rightStick = prefs.getInt(PREF_RIGHT_STICK_SENSITIVITY, 50)
        val mouse = prefs.getInt(PREF_MOUSE_SENSITIVITY, 50)
        controls.setInputListener(this)
        controls.configureSettings(controlsVisible, opacity, vibration, rightStick, mouse)
        controls.configureGameDefaults(gameId)

        hud.configureSettings(controlsVisible, vibration, prefs.getBoolean(PREF_RELATIVE_MOUSE, true), opacity, null, 0, 0, null, rightStick, mouse)
        hud.setSettingsChangeListener(this)
        hud.setMenuVisibilityListener(this)
        hud.setEarlyExitSurveyListener(this)
        // Four layout actions in order: enter the editor, an unused slot left null, save and
        // reset.
        hud.setControlsLayoutListeners(
            Runnable { controls.enterCurrentEditor() },
            null,
            Runnable { controls.saveLayout() },
            Runnable { controls.resetLayout() },
        )
        hud.setExitClickListener { exitGame() }
        hud.setMenuActionListeners(Runnable { restartGame() }, Runnable { controls.systemKeyboardVisible = true })
        // The balance at this moment lets loadBalance tell after returning whether the top-up
        // raised it; the top-up page is asked to finish when its top-up flow exits.
        hud.setOpenCheckoutListener {
            balanceBeforeCheckout = balanceCents
            startActivity(
                Intent(this, ComposeHostActivity::class.java)
                    .putExtra("start_page", "topUpCenter")
                    .putExtra("finish_on_top_up_exit", true),
            )
        }
    }

    /**
     * Each pass records the session id, shows its status, then performs the one backend step named
     * by nextAction; any other action yields null and breaks with the last session kept. Only
     * connect leads to a stream. An IOException from any step shows the error screen, while other
     * exceptions are not caught here.
     */
    private suspend fun runSession(nodeCode: String?) {
        try {
            var session = withContext(Dispatchers.IO) { client.startSession(gameId, deviceId(), nodeCode) }
            while (true) {
                sessionId = session.sessionId
                loading.updateStatus(loadingStatusOf(session.status, session.progress.stage))
                val current = session
                session = withContext(Dispatchers.IO) {
                    when (current.nextAction) {
                        "pair" -> {
                            client.createPairing(current.sessionId)
                            // Random four-digit PIN, zero-padded, so 42 becomes 0042.
                            client.submitPin(current.sessionId, String.format(Locale.ROOT, "%04d", SecureRandom().nextInt(10000)), false)
                            client.getSession(current.sessionId)
                        }
                        "launch" -> client.launchSession(current.sessionId)
                        "wait" -> {
                            // Polls once a second; delay is cancellable, so leaving the activity
                            // stops the loop with lifecycleScope.
                            delay(POLL_INTERVAL_MS)
                            // A queued start has no session yet; asking again takes the machine once it is ours.
                            if (current.isQueueing) client.startSession(gameId, deviceId(), nodeCode) else client.getSession(current.sessionId)
                        }
                        else -> null
                    }
                } ?: break
            }
            if (session.nextAction != "connect") {
                loading.updateStatus(SynosLoadingStatus.Error)
                return
            }
            loading.updateStatus(SynosLoadingStatus.WaitGameProcessReady)
            val profile = session.recommendedProfile
            // The bitrate chosen on the detail page; a launch without one streams at the session's.
            val bitrateMbps = intent.getIntExtra(EXTRA_BITRATE_MBPS, 0).takeIf { it > 0 } ?: profile.bitrateMbps
            // Assigned before start so input can be sent as soon as the link is up; the connection
            // reports back to this activity as its listener.
            stream = GameStreamConnection(session.moonlightHost, session.moonlightPort, this).also {
                it.start(session.sessionId, profile.fps, bitrateMbps, profile.resolution)
            }
        } catch (e: IOException) {
            LimeLog.warning("Game session failed: ${e.message}")
            loading.updateStatus(SynosLoadingStatus.Error)
        }
    }

    /** Heartbeats run from the first frame on, while the game is being played. */
    private suspend fun sendHeartbeats(sessionId: String) {
        // Ends when exiting is set or lifecycleScope is cancelled; each beat sends the last round
        // trip truncated to whole milliseconds and the loss percent, and a failed beat is only
        // logged and retried after the next interval.
        while (!exiting) {
            val result = withContext(Dispatchers.IO) {
                runCatching { heartbeatClient.heartbeatSession(sessionId, "streaming", lastRttMs.toInt(), lossPercent) }
            }
            result.onSuccess {
                hud.setLowBalanceReminderFromServer(it.lowBalance)
                // With no save warning the flag is false and the limit 0.
                hud.setSaveSizeWarningFromServer(it.saveWarning != null, it.saveWarning?.limitMb ?: 0L)
            }.onFailure {
                LimeLog.warning("Heartbeat failed: ${it.message}")
            }
            delay(HEARTBEAT_INTERVAL_MS)
        }
    }

    /**
     * A failed or null fetch returns quietly, leaving the defaults set in setUpViews; the HUD is
     * refreshed only after the controls take the layouts, since it reads the profiles back from
     * them.
     */
    private suspend fun loadInputLayouts() {
        val layouts = withContext(Dispatchers.IO) { runCatching { client.getGameInputLayouts(gameId) }.getOrNull() } ?: return
        controls.applyGameInputDefaults(gameId, layouts.toString())
        hud.setManagedInputDefaults(controls.managedInputProfiles(), controls.gameDefaultProfileId())
    }

    /**
     * Both figures come from one IO block, so a failure of either skips the whole update and
     * leaves balanceBeforeCheckout set for the next resume to retry.
     */
    private suspend fun loadBalance() {
        val figures = withContext(Dispatchers.IO) {
            runCatching { client.paymentBalance to client.paymentPricing }.getOrNull()
        } ?: return
        val (balance, pricing) = figures
        balanceCents = balance.balanceCents
        hud.setCoinCount(balance.balanceCents)
        hud.setBalanceAndPriceCents(balance.balanceCents, pricing.priceCentsPerMinute.toLong())
        val before = balanceBeforeCheckout ?: return
        // Cleared before comparing so one checkout is judged once: 500 before and 1500 now clears
        // the reminder, 500 and 500 does not.
        balanceBeforeCheckout = null
        if (balance.balanceCents > before) {
            hud.clearRechargeReminderAfterTopUp()
        }
    }

    /**
     * Closing the stream first sets its closed flag, so no disconnect dialog is raised; finish
     * runs after the stop call returns or fails.
     */
    private fun exitGame() {
        if (exiting) return
        exiting = true
        stream?.close()
        stopSession { finish() }
    }

    private fun restartGame() {
        if (exiting) return
        exiting = true
        stream?.close()
        // The new activity starts a new session once this one is stopped.
        stopSession { recreate() }
    }

    /**
     * The id is captured on the calling thread; the optional action is posted to the UI thread
     * even when the stop fails or is skipped for an empty id.
     */
    private fun stopSession(then: (() -> Unit)? = null) {
        val id = sessionId
        sessionCalls.execute {
            if (id.isNotEmpty()) {
                runCatching { client.stopSession(id, "user_exit") }.onFailure { LimeLog.warning("Stop session failed: ${it.message}") }
            }
            if (then != null) runOnUiThread(then)
        }
    }

    @SuppressLint("HardwareIds")
    private fun deviceId(): String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    override fun onSynosInputEvent(event: GameInputEvent) {
        stream?.send(event)
    }

    /**
     * The HUD hides while the layout editor is open and comes back when it closes.
     */
    override fun onSynosEditorVisibleChanged(visible: Boolean) {
        hud.visibility = if (visible) View.GONE else View.VISIBLE
    }

    /** Touches that missed every key drive the game's mouse at the touched point of the stream. */
    override fun onSynosPassthroughTouchEvent(event: MotionEvent) {
        // On a 1080-wide view a touch at x 540 gives 0.5; the minimum of 1 avoids dividing by zero
        // before layout and the clamp keeps touches past the edge in range.
        val x = (event.x / streamView.width.coerceAtLeast(1)).coerceIn(0f, 1f)
        val y = (event.y / streamView.height.coerceAtLeast(1)).coerceIn(0f, 1f)
        when (event.actionMasked) {
            // Moving before pressing makes the press of button 0 land at the touched point.
            MotionEvent.ACTION_DOWN -> {
                onSynosInputEvent(GameInputEvent.MouseMove(x, y))
                onSynosInputEvent(GameInputEvent.MouseClick(x, y, 0, true))
            }
            MotionEvent.ACTION_MOVE -> onSynosInputEvent(GameInputEvent.MouseMove(x, y))
            // Cancel also releases the button so it is not left down in the game.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onSynosInputEvent(GameInputEvent.MouseClick(x, y, 0, false))
        }
    }

    /** While a pad is in use the controls leave its keys and sticks unconsumed; they go to the game as the pad's own. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        super.dispatchKeyEvent(event) || dispatchPhysicalGamepadKeyEvent(event, ::onSynosInputEvent)

    /**
     * As with keys, views get the event first and only unconsumed pad motion is dispatched, with
     * padState kept across calls.
     */
    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean =
        super.dispatchGenericMotionEvent(event) || dispatchPhysicalGamepadMotionEvent(event, padState, ::onSynosInputEvent)

    /**
     * Each settings change is applied to the live controls and persisted, so the next start's
     * setUpViews restores it.
     */
    override fun onControlsVisibleChanged(visible: Boolean) {
        controls.setControlsVisible(visible)
        prefs.edit().putBoolean(PREF_CONTROLS_VISIBLE, visible).apply()
    }

    override fun onRelativeMouseChanged(enabled: Boolean) {
        prefs.edit().putBoolean(PREF_RELATIVE_MOUSE, enabled).apply()
    }

    override fun onVibrationChanged(enabled: Boolean) {
        controls.setVibrationEnabled(enabled)
        prefs.edit().putBoolean(PREF_VIBRATION, enabled).apply()
    }

    override fun onButtonOpacityChanged(opacity: Int) {
        controls.setButtonOpacity(opacity)
        prefs.edit().putInt(PREF_BUTTON_OPACITY, opacity).apply()
    }

    override fun onMouseSensitivityChanged(sensitivity: Int) {
        controls.setMouseSensitivity(sensitivity)
        prefs.edit().putInt(PREF_MOUSE_SENSITIVITY, sensitivity).apply()
    }

    override fun onRightJoystickSensitivityChanged(sensitivity: Int) {
        controls.setRightJoystickSensitivity(sensitivity)
        prefs.edit().putInt(PREF_RIGHT_STICK_SENSITIVITY, sensitivity).apply()
    }

    override fun onInputProfileSelected(profileId: String?, controlFamily: InputControlFamily, isOfficial: Boolean) {
        controls.selectControlProfile(profileId, controlFamily, isOfficial)
    }

    override fun onEditorKeyAddingAllowedChanged(allowed: Boolean) {
        controls.setEditorKeyAddingAllowed(allowed)
    }

    override fun onMenuVisibilityChanged(visible: Boolean) {
        // Keys held when a menu covers the controls would otherwise stay down in the game.
        if (visible) controls.releaseAllInputs()
    }

    /**
     * Skipped without a session; a null details text is sent as an empty string.
     */
    override fun onEarlyExitSurveySubmitted(reasons: List<GameEarlyExitReason>, details: String?, sessionDurationMillis: Long) {
        val id = sessionId.takeIf { it.isNotEmpty() } ?: return
        sessionCalls.execute {
            runCatching { client.submitSessionFeedback(id, reasons, details.orEmpty(), sessionDurationMillis) }
                .onFailure { LimeLog.warning("Session feedback failed: ${it.message}") }
        }
    }

    override fun onEarlyExitSurveySkipped(sessionDurationMillis: Long) {
    }

    /**
     * Called on the reader thread, so it hops to the UI thread; heartbeats take the session id
     * current at that moment.
     */
    override fun onFirstFrame() {
        runOnUiThread {
            loading.markGameReady()
            lifecycleScope.launch { sendHeartbeats(sessionId) }
        }
    }

    /**
     * Runs on the reader thread; with 2 lost and 98 received frames loss is 2 / 100 * 100 = 2
     * percent, and with none at all it is 0.
     */
    override fun onStreamStats(fps: Int, rttMs: Double, rttVarMs: Double, bytesRecv: Long, bitrateMbps: Double, framesLost: Double, totalFrames: Double) {
        lastRttMs = rttMs
        lossPercent = if (framesLost + totalFrames > 0) (framesLost / (framesLost + totalFrames) * 100).toFloat() else 0f
        runOnUiThread { hud.updateNetworkStats(fps, rttMs, rttVarMs, bytesRecv, bitrateMbps, framesLost, totalFrames, true) }
    }

    /**
     * Only a drop while still playing shows the dialog; its action goes through exitGame, which
     * stops the session.
     */
    override fun onStreamClosed(error: IOException?) {
        runOnUiThread {
            if (!exiting && !isFinishing) {
                hud.setOverlayActive(false)
                hud.showNetworkDisconnectedDialog { exitGame() }
            }
        }
    }

    /**
     * Intent keys, preference keys, and the 1 second poll and 30 second heartbeat intervals.
     */
    private companion object {
        const val EXTRA_GAME_ID = "CloudGameId"
        const val EXTRA_NODE_CODE = "CloudGameNodeCode"
        const val EXTRA_BITRATE_MBPS = "CloudGameBitrateMbps"
        const val PREF_CONTROLS_VISIBLE = "synos_controls_visible"
        const val PREF_RELATIVE_MOUSE = "synos_relative_mouse"
        const val PREF_VIBRATION = "synos_vibration_enabled"
        const val PREF_BUTTON_OPACITY = "synos_button_opacity"
        const val PREF_MOUSE_SENSITIVITY = "synos_mouse_sensitivity"
        const val PREF_RIGHT_STICK_SENSITIVITY = "synos_right_stick_sensitivity"
        const val POLL_INTERVAL_MS = 1000L
        const val HEARTBEAT_INTERVAL_MS = 30_000L
    }
}

/**
 * The backend names its progress stages after these statuses in snake case (wait_game_window_ready
 * and so on); a stage it has no status for falls back on the session's own status.
 */
internal fun loadingStatusOf(status: String, stage: String): SynosLoadingStatus =
    SynosLoadingStatus.entries.firstOrNull { it.name.equals(stage.replace("_", ""), ignoreCase = true) }
        ?: when (status) {
            "queueing", "allocated" -> SynosLoadingStatus.Preparing
            "launching" -> SynosLoadingStatus.Starting
            "ready", "ready_to_connect" -> SynosLoadingStatus.Ready
            "streaming" -> SynosLoadingStatus.Running
            "ended", "stopped" -> SynosLoadingStatus.Stopped
            "failed", "error" -> SynosLoadingStatus.Error
            else -> SynosLoadingStatus.Idle
        }

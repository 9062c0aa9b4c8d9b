/*
 * Hosts the in-game HUD as a Compose view inside a classic view hierarchy. The host pushes stats,
 * billing values, settings and listeners in through public setters, and Content() draws the
 * floating menu ball, banners, menu and dialogs from Compose state fields. User actions flow back
 * out through the Runnable and interface listeners; input settings are reported only when a value
 * actually changes. Each change to a blocking overlay goes through
 * notifyBlockingOverlayVisibility, which reports the combined visibility and raises this view.
 * Custom layouts are persisted through SynosVirtualControlsView after each create, rename or
 * delete. The menu position and the survey flag live in default shared preferences.
 */
package com.limelight.ui.hud

import android.content.Context
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialogContract.IconType
import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialog
import com.android.xcompute.synos.core.designsystem.components.notification.TopNotificationContract.NotificationType
import com.android.xcompute.synos.core.designsystem.components.notification.TopNotification
import com.android.xcompute.synos.core.model.GameNetworkStats
import com.android.xcompute.synos.core.model.input.InputControlFamily
import com.android.xcompute.synos.core.model.input.InputProfileType
import com.android.xcompute.synos.core.model.input.ManagedInputProfile
import com.android.xcompute.synos.core.model.input.MouseMode
import com.android.xcompute.synos.feature.play.hud.components.GameStatOverlay
import com.android.xcompute.synos.feature.play.hud.ui.GameHudLayer
import com.android.xcompute.synos.feature.play.hud.ui.defaultFloatingMenuPosition
import com.android.xcompute.synos.feature.play.overlay.dialog.GameCustomLayoutTypeSelectionDialog
import com.android.xcompute.synos.feature.play.overlay.dialog.GameMenuDialogScene
import com.android.xcompute.synos.feature.play.overlay.dialog.LayoutNameDialog
import com.android.xcompute.synos.feature.play.overlay.dialog.LayoutProfileActionDialog
import com.android.xcompute.synos.feature.play.overlay.dialog.MenuTab
import com.android.xcompute.synos.feature.play.util.NetworkSignalCalculator
import com.android.xcompute.synos.feature.play.viewmodel.state.InputProfileUiModel
import com.android.xcompute.synos.feature.play.viewmodel.state.InputState
import com.android.xcompute.synos.feature.play.viewmodel.state.InputUiSettings
import com.limelight.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.math.abs
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * HUD Compose 主视图
 * 职责：HUD 构建、组件调度
 */
@Suppress("DEPRECATION")
class GameHudComposeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AbstractComposeView(context, attrs) {
    /**
     * Receives the combined visibility of every blocking overlay: the menu, both confirm dialogs,
     * the survey, the disconnect dialog and the AFK warning. It can be called again with an
     * unchanged value, for example when an already hidden AFK warning is dismissed.
     */
    interface MenuVisibilityListener {
        fun onMenuVisibilityChanged(visible: Boolean)
    }
    /**
     * Reports how the early-exit survey ended. Both callbacks get the time elapsed since this view
     * was constructed, and the exit listener runs right after either one.
     */
    interface EarlyExitSurveyListener {
        fun onEarlyExitSurveySubmitted(reasons: List<GameEarlyExitReason>, details: String?, sessionDurationMillis: Long)
        fun onEarlyExitSurveySkipped(sessionDurationMillis: Long)
    }
    private companion object {
        /**
         * The value is 5 * 60 * 1000 = 300000 ms. Sessions at or below this length are eligible
         * for the survey.
         */
        const val EARLY_EXIT_SURVEY_MAX_MILLIS = 5 * 60 * 1000L
        /**
         * Once this flag is true the survey never shows again for this preferences store. It is
         * set on submit or skip, and nothing here clears it.
         */
        const val EARLY_EXIT_SURVEY_HANDLED_KEY = "synos_early_exit_survey_handled"
    }
    /**
     * Callbacks fired when the user changes an input setting or profile in the HUD. Opacity and
     * sensitivity values arrive as whole percentages clamped to 0..100.
     */
    interface SettingsChangeListener {
        fun onControlsVisibleChanged(visible: Boolean)
        fun onRelativeMouseChanged(enabled: Boolean)
        fun onVibrationChanged(enabled: Boolean)
        fun onButtonOpacityChanged(opacity: Int)
        fun onMouseSensitivityChanged(sensitivity: Int)
        fun onRightJoystickSensitivityChanged(sensitivity: Int)
        /**
         * profileId is null for the official layouts. isOfficial is false for both managed
         * defaults and custom layouts.
         */
        fun onInputProfileSelected(profileId: String?, controlFamily: InputControlFamily, isOfficial: Boolean)
        /**
         * Called with true only when the relevant custom layout uses the keyboard and mouse
         * family.
         */
        fun onEditorKeyAddingAllowedChanged(allowed: Boolean)
    }

    /**
     * Besides the survey flag, the same preferences store holds the floating menu center.
     */
    private val surveyPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * The session start is the moment this view is constructed, so survey durations measure this
     * view's lifetime.
     */
    private val sessionStartedAtMs = System.currentTimeMillis()
    /**
     * The menu ball center is kept normalised to 0..1 on each axis. Saved values are clamped on
     * load, so an out-of-range stored value cannot push the ball off screen.
     */
    private var floatingMenuPosition by mutableStateOf(
        Offset(
            surveyPrefs.getFloat("synos_floating_menu_center_x", defaultFloatingMenuPosition.x).coerceIn(0f, 1f),
            surveyPrefs.getFloat("synos_floating_menu_center_y", defaultFloatingMenuPosition.y).coerceIn(0f, 1f)
        )
    )
    /**
     * fpsFlow, statFlow and signalStrengthFlow are written only by updateNetworkStats. The HUD
     * layer and the stat overlay read them as flows rather than Compose state.
     */
    private val fpsFlow = MutableStateFlow(0)
    private val statFlow = MutableStateFlow(GameNetworkStats())
    private val signalStrengthFlow = MutableStateFlow(0)
    private var menuExpanded by mutableStateOf(false)
    private var currentTab by mutableStateOf(MenuTab.Control)
    private var menuCoinCount by mutableStateOf(0L)
    private var gameTokenBalanceCents by mutableLongStateOf(0L)
    /**
     * This stays false until a balance arrives. Until then the local low-balance check is off and
     * ignores the zero default.
     */
    private var hasGameTokenBalance by mutableStateOf(false)
    /**
     * The billing rate defaults to 50 cents per minute until the host sets one. The setters keep
     * it at least 1, so the division in updateRechargeReminder never divides by zero.
     */
    private var billingPriceCentsPerMinute by mutableLongStateOf(50L)
    private var serverLowBalanceReminder by mutableStateOf(false)
    private var serverSaveSizeWarning by mutableStateOf(false)
    private var saveSizeWarningLimitMb by mutableLongStateOf(0L)
    /**
     * After the user closes the save-size banner it stays closed for this view's lifetime, even if
     * the server repeats the warning.
     */
    private var saveSizeWarningDismissed by mutableStateOf(false)
    /**
     * Set by suppression or top-up. Nothing here resets it, so the recharge banner stays off for
     * the rest of this view's life.
     */
    private var rechargeReminderSuppressed by mutableStateOf(false)
    private var showRechargeReminder by mutableStateOf(false)
    private var statsVisible by mutableStateOf(false)
    private var controlsVisible by mutableStateOf(true)
    private var selectedControlFamily by mutableStateOf(InputControlFamily.Gamepad)
    private var vibrationEnabled by mutableStateOf(true)
    private var relativeMouseMode by mutableStateOf(true)
    /**
     * Opacity and the two sensitivities are percentages stored as floats, each defaulting to 50.
     */
    private var buttonOpacity by mutableFloatStateOf(50f)
    private var rightStickSensitivity by mutableFloatStateOf(50f)
    private var mouseSensitivity by mutableFloatStateOf(50f)
    /**
     * The stat overlay shows only when this and statsVisible are both true.
     */
    private var networkStatsActive by mutableStateOf(false)
    private var showExitConfirm by mutableStateOf(false)
    private var showRestartConfirm by mutableStateOf(false)
    private var showEarlyExitSurvey by mutableStateOf(false)
    private var showNetworkDisconnected by mutableStateOf(false)
    private var showAfkWarning by mutableStateOf(false)
    /**
     * Host callbacks are nullable and invoked with ?.run(). An unset listener turns its action
     * into a no-op.
     */
    private var exitClickListener: Runnable? = null
    private var restartClickListener: Runnable? = null
    private var openCheckoutClickListener: Runnable? = null
    private var menuVisibilityListener: MenuVisibilityListener? = null
    private var settingsChangeListener: SettingsChangeListener? = null
    private var earlyExitSurveyListener: EarlyExitSurveyListener? = null
    private var networkDisconnectedDismissListener: Runnable? = null
    private var afkStayListener: Runnable? = null
    private var afkTimeoutListener: Runnable? = null
    private var keyboardClickListener: Runnable? = null
    private var moveControlsClickListener: Runnable? = null
    private var resizeControlsClickListener: Runnable? = null
    private var saveControlsClickListener: Runnable? = null
    private var resetControlsClickListener: Runnable? = null
    /**
     * Custom layouts are loaded once at construction. Every create, rename and delete writes the
     * whole list back through saveCustomProfiles.
     */
    private var customProfiles by mutableStateOf(SynosVirtualControlsView.loadCustomProfiles(context))
    /**
     * After each selection path in this class, at most one of these two ids is non-null. When both
     * are null, selectedControlFamily picks which official layout is current.
     */
    private var selectedCustomProfileId by mutableStateOf<String?>(null)
    private var selectedManagedDefaultId by mutableStateOf<String?>(null)
    /**
     * Becomes true when the user picks a layout. While it is false, setManagedInputDefaults may
     * switch the selection to a server-supplied default on its own.
     */
    private var inputProfileSelectionExplicit by mutableStateOf(false)
    private var managedInputProfiles by mutableStateOf(emptyList<ManagedInputProfile>())
    private var showCustomTypeDialog by mutableStateOf(false)
    /**
     * The family preselected in the type dialog. It is seeded from the current family when
     * creation starts.
     */
    private var pendingCustomFamily by mutableStateOf(InputControlFamily.Gamepad)
    private var showCreateNameDialog by mutableStateOf(false)
    private var createLayoutName by mutableStateOf("")
    /**
     * A non-null id opens the action dialog for that custom layout. renameProfileId and
     * deleteProfileId work the same way, and each is set back to null when its dialog closes or
     * completes.
     */
    private var actionProfileId by mutableStateOf<String?>(null)
    private var renameProfileId by mutableStateOf<String?>(null)
    private var renameLayoutName by mutableStateOf("")
    private var deleteProfileId by mutableStateOf<String?>(null)

    fun setExitClickListener(l: Runnable?) {
        exitClickListener = l
    }

    /**
     * The restart listener runs only after the restart confirmation. The keyboard listener runs
     * after the menu has closed.
     */
    fun setMenuActionListeners(onRestart: Runnable?, onKeyboard: Runnable?) {
        restartClickListener = onRestart
        keyboardClickListener = onKeyboard
    }

    fun setOpenCheckoutListener(listener: Runnable?) {
        openCheckoutClickListener = listener
    }

    fun setMenuVisibilityListener(listener: MenuVisibilityListener?) {
        menuVisibilityListener = listener
    }

    fun setSettingsChangeListener(listener: SettingsChangeListener?) {
        settingsChangeListener = listener
    }

    fun setEarlyExitSurveyListener(listener: EarlyExitSurveyListener?) {
        earlyExitSurveyListener = listener
    }

    /**
     * Only shows the confirmation. The exit listener runs after the user confirms, possibly after
     * the survey as well.
     */
    fun requestExitWithConfirmation() {
        setExitConfirmVisible(true)
    }

    /**
     * The callback is held until the user confirms. A second call before that replaces it.
     */
    fun showNetworkDisconnectedDialog(onDismiss: Runnable?) {
        networkDisconnectedDismissListener = onDismiss
        showNetworkDisconnected = true
        notifyBlockingOverlayVisibility()
    }

    /**
     * Confirming the dialog runs onStay. expireAfkWarningDialog runs onTimeout instead.
     */
    fun showAfkWarningDialog(onStay: Runnable?, onTimeout: Runnable?) {
        afkStayListener = onStay
        afkTimeoutListener = onTimeout
        showAfkWarning = true
        notifyBlockingOverlayVisibility()
    }

    fun dismissAfkWarningDialog() {
        showAfkWarning = false
        afkStayListener = null
        afkTimeoutListener = null
        notifyBlockingOverlayVisibility()
    }

    /**
     * The timeout listener is copied first because dismissAfkWarningDialog nulls both listeners.
     * The callback then runs with the dialog state already cleared.
     */
    fun expireAfkWarningDialog() {
        val listener = afkTimeoutListener
        dismissAfkWarningDialog()
        listener?.run()
    }

    /**
     * Loads the host's stored values without firing any settings listener, so nothing is echoed
     * back. Percentages are clamped, so 130 becomes 100f and -5 becomes 0f.
     */
    fun configureSettings(
        controlsVisible: Boolean,
        vibrationEnabled: Boolean,
        relativeMouseEnabled: Boolean,
        buttonOpacityPercent: Int,
        controlTypeValue: String?,
        clientLongPressThresholdMs: Int,
        resolvedLongPressThresholdMs: Int,
        resolvedLongPressPresetLabel: String?,
        rightStickSensitivityPercent: Int,
        mouseSensitivityPercent: Int
    ) {
        this.controlsVisible = controlsVisible
        this.vibrationEnabled = vibrationEnabled
        this.relativeMouseMode = relativeMouseEnabled
        buttonOpacity = buttonOpacityPercent.coerceIn(0, 100).toFloat()
        this.rightStickSensitivity = rightStickSensitivityPercent.coerceIn(0, 100).toFloat()
        mouseSensitivity = mouseSensitivityPercent.coerceIn(0, 100).toFloat()
    }

    fun setCoinCount(coinCount: Long) {
        // A negative count is shown as 0.
        menuCoinCount = coinCount.coerceAtLeast(0)
    }

    fun setBalanceCents(balanceCents: Long) {
        // Marks the balance as known, which enables the local low-balance check below.
        gameTokenBalanceCents = balanceCents.coerceAtLeast(0)
        hasGameTokenBalance = true
        updateRechargeReminder()
    }

    fun setPriceCentsPerMinute(priceCentsPerMinute: Long) {
        // A zero or negative price is raised to 1 cent per minute to keep the minutes calculation
        // defined.
        billingPriceCentsPerMinute = priceCentsPerMinute.coerceAtLeast(1)
        updateRechargeReminder()
    }

    /**
     * Both values are stored before a single recheck, so the reminder is never computed from a new
     * balance with an old price.
     */
    fun setBalanceAndPriceCents(balanceCents: Long, priceCentsPerMinute: Long) {
        billingPriceCentsPerMinute = priceCentsPerMinute.coerceAtLeast(1)
        gameTokenBalanceCents = balanceCents.coerceAtLeast(0)
        hasGameTokenBalance = true
        updateRechargeReminder()
    }

    fun setLowBalanceReminderFromServer(lowBalance: Boolean) {
        serverLowBalanceReminder = lowBalance
        updateRechargeReminder()
    }

    /**
     * Hiding also clears the limit. Showing raises the limit to at least 1, so the banner's `> 0`
     * check passes; for example, limitMb 0 becomes 1. A banner the user already dismissed is not
     * shown again.
     */
    fun setSaveSizeWarningFromServer(show: Boolean, limitMb: Long) {
        if (!show) {
            serverSaveSizeWarning = false
            saveSizeWarningLimitMb = 0
            return
        }
        saveSizeWarningLimitMb = limitMb.coerceAtLeast(1)
        if (!saveSizeWarningDismissed) {
            serverSaveSizeWarning = true
        }
    }

    fun suppressRechargeReminderForCurrentSession() {
        rechargeReminderSuppressed = true
        showRechargeReminder = false
    }

    /**
     * Clears the server flag and then suppresses the reminder. Because suppression is never undone
     * here, later low-balance signals will not show the banner again.
     */
    fun clearRechargeReminderAfterTopUp() {
        serverLowBalanceReminder = false
        suppressRechargeReminderForCurrentSession()
    }

    /**
     * Shows the banner if the server flag is set or fewer than 5 whole minutes of play remain.
     * Integer division gives the minutes: 240 cents at 50 per minute is 4 minutes, so the banner
     * shows; 250 cents gives 5, so it does not. While suppressed, the banner is always hidden.
     */
    private fun updateRechargeReminder() {
        if (rechargeReminderSuppressed) {
            showRechargeReminder = false
            return
        }
        // 余额可玩时长不足 5 分钟时提醒
        val localLowBalance = hasGameTokenBalance &&
            (gameTokenBalanceCents / billingPriceCentsPerMinute) < 5L
        showRechargeReminder = serverLowBalanceReminder || localLowBalance
    }

    /**
     * Later children of the Box draw on top. The HUD layer comes first, then the banners and
     * stats, then the menu, and last the dialogs and survey so they cover the menu.
     */
    @Composable
    override fun Content() {
        Box(modifier = Modifier.fillMaxSize()) {
            // Position state updates on every drag move, so the ball follows the finger.
            // Preferences are written once, at drag end, with the final center.
            GameHudLayer(
                networkStats = statFlow,
                signalStrength = signalStrengthFlow,
                menuPosition = floatingMenuPosition,
                onMenuPositionChange = { floatingMenuPosition = it },
                onMenuDragEnd = { position ->
                    surveyPrefs.edit()
                        .putFloat("synos_floating_menu_center_x", position.x)
                        .putFloat("synos_floating_menu_center_y", position.y)
                        .apply()
                },
                onBallClick = { setMenuOverlayExpanded(true) }
            )
            // The recharge banner has no close action and an empty onDismiss. It hides only when
            // showRechargeReminder becomes false.
            TopNotification(
                visible = showRechargeReminder,
                message = stringResource(R.string.game_tokens_running_out_message),
                type = NotificationType.WithButton(
                    icon = R.drawable.ic_token_warning,
                    buttonText = stringResource(R.string.cloud_game_insufficient_balance_subscribe),
                    onButtonClick = { openCheckoutClickListener?.run() }
                ),
                showCloseIcon = false,
                onDismiss = {},
                modifier = Modifier.align(Alignment.TopCenter)
            )
            // A limit of 0 means the server warning was cleared, so the message is never formatted
            // with an empty limit.
            if (serverSaveSizeWarning && saveSizeWarningLimitMb > 0) {
                Surface(
                    modifier = Modifier
                        .align(androidx.compose.ui.Alignment.BottomCenter)
                        .fillMaxWidth(0.92f)
                        .padding(horizontal = 16.dp, vertical = 18.dp),
                    shape = RoundedCornerShape(8.dp),
                    color = Color(0x99000000)
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 10.dp),
                        contentAlignment = androidx.compose.ui.Alignment.Center
                    ) {
                        Text(
                            text = stringResource(R.string.game_save_size_warning, saveSizeWarningLimitMb),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 40.dp),
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign = TextAlign.Center
                        )
                        // Tapping the × hides the save-size banner for the rest of this view's
                        // life through dismissSaveSizeWarning.
                        Text(
                            text = "×",
                            modifier = Modifier
                                .align(androidx.compose.ui.Alignment.CenterEnd)
                                .padding(horizontal = 8.dp)
                                .clickable { dismissSaveSizeWarning() },
                            color = Color(0xFFB0B0B0),
                            fontSize = 24.sp
                        )
                    }
                }
            }
            if (statsVisible && networkStatsActive) {
                GameStatOverlay(Modifier.align(Alignment.TopStart).padding(start = 12.dp, top = 12.dp), fpsFlow, statFlow)
            }
            if (menuExpanded) {
                // The menu's input state is rebuilt from current fields on each recomposition.
                // Picking an official layout clears both custom and managed ids and reports a null
                // id with isOfficial true. It then reapplies settings with isHideGameBtn false, so
                // choosing a layout also shows the on-screen controls. Entering the editor first
                // tells the host whether keys may be added, then runs the move listener, then
                // closes the menu. Creating a layout opens the type dialog seeded with the current
                // family.
                GameMenuDialogScene(
                    inputState = buildInputState(),
                    isKeyboardShow = false,
                    headerTitle = "SETTINGS",
                    coinCount = menuCoinCount,
                    currentTab = currentTab,
                    onTabSelected = { currentTab = it },
                    onDismiss = { setMenuOverlayExpanded(false) },
                    onRestart = { setRestartConfirmVisible(true) },
                    onExit = { setExitConfirmVisible(true) },
                    onUpdateSettings = ::applySynosInputSettings,
                    onEnterEditor = {
                        settingsChangeListener?.onEditorKeyAddingAllowedChanged(canAddKeysForSelectedProfile())
                        moveControlsClickListener?.run()
                        setMenuOverlayExpanded(false)
                    },
                    onResetLayout = { resetControlsClickListener?.run(); setMenuOverlayExpanded(false) },
                    onOpenKeyboard = {
                        setMenuOverlayExpanded(false)
                        keyboardClickListener?.run()
                    },
                    onSelectOfficialGamepad = {
                        selectedCustomProfileId = null
                        selectedManagedDefaultId = null
                        inputProfileSelectionExplicit = true
                        selectedControlFamily = InputControlFamily.Gamepad
                        settingsChangeListener?.onInputProfileSelected(null, InputControlFamily.Gamepad, true)
                        applySynosInputSettings(buildInputState().settings.copy(isHideGameBtn = false))
                    },
                    onSelectOfficialKeyboardMouse = {
                        selectedCustomProfileId = null
                        selectedManagedDefaultId = null
                        inputProfileSelectionExplicit = true
                        selectedControlFamily = InputControlFamily.KeyboardMouse
                        settingsChangeListener?.onInputProfileSelected(null, InputControlFamily.KeyboardMouse, true)
                        applySynosInputSettings(buildInputState().settings.copy(isHideGameBtn = false))
                    },
                    onSelectManagedDefault = { selectManagedDefault(it) },
                    onCreateCustom = { pendingCustomFamily = selectedControlFamily; showCustomTypeDialog = true },
                    onEditCustom = { actionProfileId = it },
                    onOpenCheckout = { openCheckoutClickListener?.run() },
                    modifier = Modifier.fillMaxSize()
                )
            }
            // Drawn after the menu so these dialogs and the survey appear above it.
            SourceConfirmDialogs()
            SourceCustomLayoutDialogs()
            SourceEarlyExitSurvey()
        }
    }

    /**
     * Creating a layout runs in steps: the type dialog, then the name dialog, then the new profile
     * is saved, selected, and opened in the editor. Actions on existing layouts go through the
     * action, rename and delete dialogs, each keyed by a profile id field.
     */
    @Composable
    private fun SourceCustomLayoutDialogs() {
        if (showCustomTypeDialog) {
            // Confirming a family prefills a free default name from nextCustomLayoutName before
            // the name dialog opens.
            GameCustomLayoutTypeSelectionDialog(
                initialFamily = pendingCustomFamily,
                onDismiss = { showCustomTypeDialog = false },
                onConfirm = { family -> pendingCustomFamily = family; showCustomTypeDialog = false; createLayoutName = nextCustomLayoutName(family); showCreateNameDialog = true }
            )
        }
        if (showCreateNameDialog) {
            // The duplicate flag is recomputed from the typed text on each recomposition. The
            // trailing lambdas store each edit, create the layout, and close the dialog without
            // creating one.
            LayoutNameDialog(context.getString(R.string.game_custom_layout_name_title), createLayoutName, isDuplicateCustomName(createLayoutName), false, { createLayoutName = it }, {
                // The id is "custom_" followed by the current epoch milliseconds. The stored name
                // is the trimmed input.
                val profile = LocalCustomProfile("custom_${System.currentTimeMillis()}", createLayoutName.trim(), pendingCustomFamily)
                // A new list is assigned rather than mutated, so Compose sees the change. It is
                // then persisted in full.
                customProfiles = customProfiles + profile
                SynosVirtualControlsView.saveCustomProfiles(context, customProfiles)
                selectedCustomProfileId = profile.id
                selectedManagedDefaultId = null
                inputProfileSelectionExplicit = true
                selectedControlFamily = profile.family
                settingsChangeListener?.onInputProfileSelected(profile.id, profile.family, false)
                // Turns hidden controls back on and tells the host, so the editor opened below has
                // controls on screen.
                if (!controlsVisible) {
                    controlsVisible = true
                    settingsChangeListener?.onControlsVisibleChanged(true)
                }
                // The menu closes before the editor starts. Key adding is allowed only for
                // keyboard and mouse layouts.
                showCreateNameDialog = false
                setMenuOverlayExpanded(false)
                settingsChangeListener?.onEditorKeyAddingAllowedChanged(profile.family == InputControlFamily.KeyboardMouse)
                moveControlsClickListener?.run()
            }, { showCreateNameDialog = false })
        }
        // The dialog shows only while actionProfileId matches an existing profile; a stale id
        // shows nothing. "Use" selects the layout and turns key adding off. "Edit" does the same
        // selection, allows keys for keyboard and mouse layouts, closes the menu and opens the
        // editor. "Rename" and "Delete" hand off to their own dialogs by id.
        customProfiles.firstOrNull { it.id == actionProfileId }?.let { profile ->
            LayoutProfileActionDialog(
                profileName = profile.name,
                onUse = { actionProfileId = null; selectedCustomProfileId = profile.id; selectedManagedDefaultId = null; inputProfileSelectionExplicit = true; selectedControlFamily = profile.family; settingsChangeListener?.onInputProfileSelected(profile.id, profile.family, false); if (!controlsVisible) { controlsVisible = true; settingsChangeListener?.onControlsVisibleChanged(true) }; settingsChangeListener?.onEditorKeyAddingAllowedChanged(false) },
                onEdit = { actionProfileId = null; selectedCustomProfileId = profile.id; selectedManagedDefaultId = null; inputProfileSelectionExplicit = true; selectedControlFamily = profile.family; settingsChangeListener?.onInputProfileSelected(profile.id, profile.family, false); if (!controlsVisible) { controlsVisible = true; settingsChangeListener?.onControlsVisibleChanged(true) }; settingsChangeListener?.onEditorKeyAddingAllowedChanged(profile.family == InputControlFamily.KeyboardMouse); setMenuOverlayExpanded(false); moveControlsClickListener?.run() },
                onRename = { actionProfileId = null; renameProfileId = profile.id; renameLayoutName = profile.name },
                onDelete = { actionProfileId = null; deleteProfileId = profile.id },
                onDismiss = { actionProfileId = null }
            )
        }
        // The duplicate check skips the profile being renamed, so keeping its own name in any
        // letter case is not flagged. The comparison uses the trimmed text and ignores case.
        renameProfileId?.let { renameTarget ->
            LayoutNameDialog(context.getString(R.string.game_custom_layout_rename), renameLayoutName, customProfiles.any { it.id != renameTarget && it.name.equals(renameLayoutName.trim(), ignoreCase = true) }, true, { renameLayoutName = it }, {
                val newName = renameLayoutName.trim()
                // Only the matching entry changes. Ids and list order stay the same.
                customProfiles = customProfiles.map { if (it.id == renameTarget) it.copy(name = newName) else it }
                SynosVirtualControlsView.saveCustomProfiles(context, customProfiles)
                renameProfileId = null
            }, { renameProfileId = null })
        }
        // If the target no longer exists, the dialog gets visible = false. On confirm the profile
        // is removed and the list persisted. If it was the selected custom layout, the selection
        // falls back to the official layout of the current family and the host is told.
        deleteProfileId?.let { deleteTarget ->
            val deleteProfile = customProfiles.firstOrNull { it.id == deleteTarget }
            CommonDialog(deleteProfile != null, context.getString(R.string.game_custom_layout_delete_confirm_title), context.getString(R.string.game_custom_layout_delete_confirm_message, deleteProfile?.name.orEmpty()), iconType = null, confirmText = context.getString(R.string.game_custom_layout_delete), dismissText = context.getString(R.string.cancel), confirmButtonDelete = true, dismissOnBackPress = true, dismissOnClickOutside = true, onConfirm = { val id = deleteTarget; customProfiles = customProfiles.filter { it.id != id }; SynosVirtualControlsView.saveCustomProfiles(context, customProfiles); if (selectedCustomProfileId == id) { selectedCustomProfileId = null; settingsChangeListener?.onInputProfileSelected(null, selectedControlFamily, true) }; deleteProfileId = null }, onDismiss = { deleteProfileId = null })
        }
    }
    /**
     * All four dialogs are always composed, and their first argument controls visibility. The AFK
     * and disconnect dialogs ignore back and outside taps and have an empty onDismiss, so only
     * their confirm button closes them.
     */
    @Composable
    private fun SourceConfirmDialogs() {
        // The stay listener is copied before dismissAfkWarningDialog nulls it, then run once the
        // dialog is cleared.
        CommonDialog(showAfkWarning, context.getString(R.string.game_afk_warning_title), context.getString(R.string.game_afk_warning_message), iconType = null, confirmText = context.getString(R.string.game_afk_warning_stay), confirmButtonDelete = false, dismissOnBackPress = false, dismissOnClickOutside = false, onConfirm = { val listener = afkStayListener; dismissAfkWarningDialog(); listener?.run() }, onDismiss = {})
        // Overlay visibility is reported before the host callback runs. The callback is then
        // cleared, so it fires once per dialog shown.
        CommonDialog(showNetworkDisconnected, context.getString(R.string.game_network_disconnected_title), context.getString(R.string.game_network_disconnected_message), iconType = IconType.Error, confirmText = context.getString(R.string.game_network_disconnected_confirm), confirmButtonDelete = false, dismissOnBackPress = false, dismissOnClickOutside = false, onConfirm = { showNetworkDisconnected = false; notifyBlockingOverlayVisibility(); networkDisconnectedDismissListener?.run(); networkDisconnectedDismissListener = null }, onDismiss = {})
        // The confirm dialog is hidden first. requestExitAfterConfirmation may then open the
        // survey in its place.
        CommonDialog(showExitConfirm, context.getString(R.string.game_exit_confirm_title), context.getString(R.string.game_exit_confirm_message), iconType = null, confirmText = context.getString(R.string.game_exit_confirm_exit), dismissText = context.getString(R.string.game_exit_confirm_cancel), confirmButtonDelete = true, dismissOnBackPress = true, dismissOnClickOutside = true, onConfirm = { setExitConfirmVisible(false); requestExitAfterConfirmation() }, onDismiss = { setExitConfirmVisible(false) })
        CommonDialog(showRestartConfirm, context.getString(R.string.game_reset_confirm_title), context.getString(R.string.game_reset_confirm_message), iconType = null, confirmText = context.getString(R.string.game_reset_confirm_restart), dismissText = context.getString(R.string.game_reset_confirm_cancel), confirmButtonDelete = true, dismissOnBackPress = true, dismissOnClickOutside = true, onConfirm = { setRestartConfirmVisible(false); restartClickListener?.run() }, onDismiss = { setRestartConfirmVisible(false) })
    }

    /**
     * Submit and skip both record the handled flag, hide the sheet, report with the session
     * duration, update overlay visibility and then run the exit listener. Only a submission also
     * shows the thank-you toast.
     */
    @Composable
    private fun SourceEarlyExitSurvey() {
        if (!showEarlyExitSurvey) {
            return
        }
        EarlyExitSurveySheet(
            onSubmit = { result ->
                markEarlyExitSurveyHandled()
                showEarlyExitSurvey = false
                earlyExitSurveyListener?.onEarlyExitSurveySubmitted(result.reasons, result.details, currentSessionDurationMillis())
                Toast.makeText(context, context.getString(R.string.game_exit_survey_thanks), Toast.LENGTH_SHORT).show()
                notifyBlockingOverlayVisibility()
                exitClickListener?.run()
            },
            onSkip = {
                markEarlyExitSurveyHandled()
                showEarlyExitSurvey = false
                earlyExitSurveyListener?.onEarlyExitSurveySkipped(currentSessionDurationMillis())
                notifyBlockingOverlayVisibility()
                exitClickListener?.run()
            }
        )
    }

    fun setControlsLayoutListeners(
        onMoveControls: Runnable?,
        onResizeControls: Runnable?,
        onSaveControls: Runnable?,
        onResetControls: Runnable?
    ) {
        moveControlsClickListener = onMoveControls
        resizeControlsClickListener = onResizeControls
        saveControlsClickListener = onSaveControls
        resetControlsClickListener = onResetControls
    }

    /**
     * Lost frames are truncated into the packet loss count, so 2.9 becomes 2. RTT variance is
     * stored as the jitter buffer delay. Signal strength is computed from the same stats object
     * the overlay shows, so the two stay consistent.
     */
    fun updateNetworkStats(fps: Int, rttMs: Double, rttVarMs: Double, bytesRecv: Long, bitrateMbps: Double, framesLost: Double, totalFrames: Double, active: Boolean) {
        fpsFlow.value = fps
        val stats = GameNetworkStats(rtt = rttMs, bitrate = bitrateMbps, packetLoss = framesLost.toLong(), jitterBufferDelay = rttVarMs)
        statFlow.value = stats
        signalStrengthFlow.value = NetworkSignalCalculator.calculateSignalStrength(stats)
        networkStatsActive = active
    }

    fun setOverlayActive(active: Boolean) {
        networkStatsActive = active
    }

    /**
     * The current id is chosen in this order: selected custom, then selected managed, then the
     * official id for the family. For example, with neither selected and family KeyboardMouse, it
     * is "official_keyboard_mouse". The list always starts with the two official entries, followed
     * by managed defaults and then custom layouts.
     */
    private fun buildInputState(): InputState {
        val selectedCustom = customProfiles.firstOrNull { it.id == selectedCustomProfileId }
        val selectedManaged = managedInputProfiles.firstOrNull { it.id == selectedManagedDefaultId }
        val profileId = selectedCustom?.id
            ?: selectedManaged?.id
            ?: if (selectedControlFamily == InputControlFamily.Gamepad) "official_gamepad" else "official_keyboard_mouse"
        val family = selectedCustom?.family
            ?: selectedManaged?.family
            ?: selectedControlFamily
        val profiles = listOf(
            InputProfileUiModel(
                id = "official_gamepad",
                storageName = "official_gamepad",
                displayName = "Official Gamepad",
                type = InputProfileType.Official,
                controlFamily = InputControlFamily.Gamepad,
                isSelected = selectedControlFamily == InputControlFamily.Gamepad && selectedCustomProfileId == null && selectedManagedDefaultId == null
            ),
            InputProfileUiModel(
                id = "official_keyboard_mouse",
                storageName = "official_keyboard_mouse",
                displayName = "Official Keyboard",
                type = InputProfileType.Official,
                controlFamily = InputControlFamily.KeyboardMouse,
                isSelected = selectedControlFamily == InputControlFamily.KeyboardMouse && selectedCustomProfileId == null && selectedManagedDefaultId == null
            )
        ) + managedInputProfiles.map { managed ->
            InputProfileUiModel(
                id = managed.id,
                storageName = managed.id,
                displayName = managed.displayName,
                type = InputProfileType.ManagedDefault,
                controlFamily = managed.family,
                isSelected = selectedManagedDefaultId == managed.id
            )
        } + customProfiles.map { custom ->
            InputProfileUiModel(
                id = custom.id,
                storageName = custom.id,
                displayName = custom.name,
                type = InputProfileType.Custom,
                controlFamily = custom.family,
                isSelected = custom.id == selectedCustomProfileId
            )
        }
        // isHideGameBtn is the inverse of controlsVisible, and the mouse mode is derived from the
        // relative-mouse flag.
        return InputState(
            currentProfileId = profileId,
            currentControlFamily = family,
            profiles = profiles,
            settings = InputUiSettings(
                mouseSensitivity = mouseSensitivity,
                btnOpacity = buttonOpacity,
                mouseMode = if (relativeMouseMode) MouseMode.Relative else MouseMode.Touch,
                isVibrationEnabled = vibrationEnabled,
                isHideGameBtn = !controlsVisible,
                rightJoystickSensitivity = rightStickSensitivity
            )
        )
    }

    /**
     * Official and managed layouts always give false. Only a selected custom keyboard and mouse
     * layout gives true.
     */
    private fun canAddKeysForSelectedProfile(): Boolean {
        return customProfiles.firstOrNull { it.id == selectedCustomProfileId }?.family == InputControlFamily.KeyboardMouse
    }

    /**
     * An unknown id is ignored. explicit = false is used when a default is applied automatically,
     * so later updates may still replace it. The host hears isOfficial false, and the settings are
     * reapplied with controls shown.
     */
    private fun selectManagedDefault(profileId: String, explicit: Boolean = true) {
        val profile = managedInputProfiles.firstOrNull { it.id == profileId } ?: return
        selectedCustomProfileId = null
        selectedManagedDefaultId = profile.id
        selectedControlFamily = profile.family
        inputProfileSelectionExplicit = explicit
        settingsChangeListener?.onInputProfileSelected(profile.id, profile.family, false)
        applySynosInputSettings(buildInputState().settings.copy(isHideGameBtn = false))
    }

    /**
     * Entries with a blank id or name are dropped. If the current managed selection loses its
     * place, the selection falls back to the official layout of that profile's old family.
     * Afterwards, if the user has not chosen explicitly and no custom layout is selected, the id
     * returned by refresh is auto-selected unless it is already current.
     */
    fun setManagedInputDefaults(profiles: List<ManagedInputProfile>, defaultProfileId: String?) {
        val cleanProfiles = profiles.filter { it.id.isNotBlank() && it.displayName.isNotBlank() }
        // The selection is computed from the state as it was before the profile list is replaced.
        val selection = ManagedInputDefaultSelection(selectedManagedDefaultId, inputProfileSelectionExplicit)
            .refresh(cleanProfiles, defaultProfileId)
        // The old family must be read before managedInputProfiles is overwritten on the next line.
        val previousFamily = selectedManagedDefaultId?.let { id -> managedInputProfiles.firstOrNull { it.id == id }?.family }
        managedInputProfiles = cleanProfiles
        if (selectedManagedDefaultId != null && selection.profileId == null) {
            selectedManagedDefaultId = null
            selectedCustomProfileId = null
            selectedControlFamily = previousFamily ?: selectedControlFamily
            inputProfileSelectionExplicit = selection.isExplicit
            settingsChangeListener?.onInputProfileSelected(null, selectedControlFamily, true)
        }
        if (!inputProfileSelectionExplicit && selectedCustomProfileId == null) {
            selection.profileId
                ?.takeIf { it != selectedManagedDefaultId }
                ?.let { selectManagedDefault(it, explicit = false) }
        }
    }

    /**
     * The equality guard avoids reporting visibility when nothing changed. The two setters below
     * follow the same pattern.
     */
    private fun setMenuOverlayExpanded(expanded: Boolean) {
        if (menuExpanded == expanded) {
            return
        }
        menuExpanded = expanded
        notifyBlockingOverlayVisibility()
    }

    private fun setExitConfirmVisible(visible: Boolean) {
        if (showExitConfirm == visible) {
            return
        }
        showExitConfirm = visible
        notifyBlockingOverlayVisibility()
    }

    private fun setRestartConfirmVisible(visible: Boolean) {
        if (showRestartConfirm == visible) {
            return
        }
        showRestartConfirm = visible
        notifyBlockingOverlayVisibility()
    }

    /**
     * Combines every blocking overlay into one flag. The view is raised and its elevation set only
     * when something is visible; nothing here lowers it again.
     */
    private fun notifyBlockingOverlayVisibility() {
        val visible = menuExpanded ||
            showExitConfirm ||
            showRestartConfirm ||
            showEarlyExitSurvey ||
            showNetworkDisconnected ||
            showAfkWarning
        menuVisibilityListener?.onMenuVisibilityChanged(visible)
        if (visible) {
            bringToFront()
            elevation = 10_000f
        }
    }

    /**
     * Each field is compared with the current value, and only changed fields are stored and
     * reported. Floats use a 0.001 tolerance. Opacity and right-stick values are stored raw but
     * reported as clamped ints. Mouse sensitivity is stored already truncated and clamped, so 72.6
     * becomes 72f and 130 becomes 100f.
     */
    internal fun applySynosInputSettings(settings: InputUiSettings) {
        val showControls = !settings.isHideGameBtn
        if (controlsVisible != showControls) {
            controlsVisible = showControls
            // Changing visibility also drops the custom selection, so the menu falls back to the
            // managed or official layout.
            selectedCustomProfileId = null
            settingsChangeListener?.onControlsVisibleChanged(showControls)
        }
        if (vibrationEnabled != settings.isVibrationEnabled) {
            vibrationEnabled = settings.isVibrationEnabled
            settingsChangeListener?.onVibrationChanged(settings.isVibrationEnabled)
        }
        val relativeMouse = settings.mouseMode == MouseMode.Relative
        if (relativeMouseMode != relativeMouse) {
            relativeMouseMode = relativeMouse
            settingsChangeListener?.onRelativeMouseChanged(relativeMouse)
        }
        if (abs(buttonOpacity - settings.btnOpacity) > 0.001f) {
            buttonOpacity = settings.btnOpacity
            settingsChangeListener?.onButtonOpacityChanged(settings.btnOpacity.toInt().coerceIn(0, 100))
        }
        if (abs(rightStickSensitivity - settings.rightJoystickSensitivity) > 0.001f) {
            rightStickSensitivity = settings.rightJoystickSensitivity
            settingsChangeListener?.onRightJoystickSensitivityChanged(settings.rightJoystickSensitivity.toInt().coerceIn(0, 100))
        }
        if (abs(mouseSensitivity - settings.mouseSensitivity) > 0.001f) {
            mouseSensitivity = settings.mouseSensitivity.toInt().coerceIn(0, 100).toFloat()
            settingsChangeListener?.onMouseSensitivityChanged(mouseSensitivity.toInt())
        }
    }

    internal fun dismissSaveSizeWarning() {
        saveSizeWarningDismissed = true
        serverSaveSizeWarning = false
    }

    /**
     * Sessions eligible for the survey show it, and the survey's own callbacks run the exit
     * listener. Otherwise the exit listener runs at once.
     */
    private fun requestExitAfterConfirmation() {
        if (shouldShowEarlyExitSurvey()) {
            showEarlyExitSurvey = true
            notifyBlockingOverlayVisibility()
        } else {
            exitClickListener?.run()
        }
    }

    /**
     * A session exactly 300000 ms long still qualifies, since the check is <=. A session of 300001
     * ms exits directly, and so does any session once the flag is set.
     */
    private fun shouldShowEarlyExitSurvey(): Boolean {
        return currentSessionDurationMillis() <= EARLY_EXIT_SURVEY_MAX_MILLIS &&
            !surveyPrefs.getBoolean(EARLY_EXIT_SURVEY_HANDLED_KEY, false)
    }

    private fun currentSessionDurationMillis(): Long =
        (System.currentTimeMillis() - sessionStartedAtMs).coerceAtLeast(0L)

    private fun markEarlyExitSurveyHandled() {
        surveyPrefs.edit().putBoolean(EARLY_EXIT_SURVEY_HANDLED_KEY, true).apply()
    }

    /**
     * Numbering starts at the layout count plus one and increases until the name is free, ignoring
     * case. For example, with two layouts, one named "<base> 3", the candidate "<base> 3" is taken
     * and "<base> 4" is returned.
     */
    private fun nextCustomLayoutName(family: InputControlFamily): String {
        val baseName = when (family) {
            InputControlFamily.Gamepad -> context.getString(R.string.game_custom_layout_gamepad)
            InputControlFamily.KeyboardMouse -> context.getString(R.string.game_custom_layout_keyboard_mouse)
        }
        var index = customProfiles.size + 1
        var candidate = "$baseName $index"
        while (customProfiles.any { it.name.equals(candidate, ignoreCase = true) }) {
            index++
            candidate = "$baseName $index"
        }
        return candidate
    }

    /**
     * Blank or whitespace-only names are never reported as duplicates. Matching uses the trimmed
     * text and ignores case.
     */
    private fun isDuplicateCustomName(name: String): Boolean {
        val trimmed = name.trim()
        return trimmed.isNotEmpty() && customProfiles.any { it.name.equals(trimmed, ignoreCase = true) }
    }
}

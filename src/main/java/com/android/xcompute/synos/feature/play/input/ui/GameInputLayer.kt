/*
 * Turns Android key, touch, generic-motion and captured-pointer input into GameInputEvent values,
 * and lays out the virtual controls over the game video. GameInputLayer resolves a routing policy,
 * then installs view listeners inside a DisposableEffect; those listeners read the latest
 * parameters through rememberUpdatedState holders. Keys go to dispatchNativeKeyEvent, mouse input
 * goes to the physical or relative mouse dispatchers, and IME text goes through
 * SystemKeyboardInputBridge. The resolve* functions are pure decisions about when pointer capture
 * is requested, released or given up for touch mode, and the effects carry them out.
 * Pressed-button masks, the keyboard compose state and the gamepad dispatch state are shared by
 * listeners and effects and are reset together.
 */
package com.android.xcompute.synos.feature.play.input.ui

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.input.InputManager
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.android.xcompute.synos.core.designsystem.common.LocalVideoBounds
import com.android.xcompute.synos.core.designsystem.components.notification.ToastUtils
import com.android.xcompute.synos.core.model.input.GameInputEvent
import com.android.xcompute.synos.core.model.input.InputControlFamily
import com.android.xcompute.synos.core.model.input.MouseMode
import com.android.xcompute.synos.core.model.input.VirtualKeyLayoutCalculator
import com.android.xcompute.synos.core.model.input.VirtualKey
import com.android.xcompute.synos.core.model.input.VirtualKeyViewport
import com.android.xcompute.synos.core.platform.util.rememberIsKeyboardOpen
import com.android.xcompute.synos.core.webrtc.protocol.KeyEventMapper
import com.android.xcompute.synos.feature.play.input.logic.PhysicalKeyboardComposeState
import com.android.xcompute.synos.feature.play.input.logic.PhysicalKeyboardEventData
import com.android.xcompute.synos.feature.play.input.logic.PhysicalMouseEventData
import com.android.xcompute.synos.feature.play.input.logic.RelativeMouseEventData
import com.android.xcompute.synos.feature.play.input.logic.buildCommittedTextInputEvents
import com.android.xcompute.synos.feature.play.input.logic.buildPhysicalGamepadResetEvents
import com.android.xcompute.synos.feature.play.input.logic.buildRelativeMouseReleaseEvents
import com.android.xcompute.synos.feature.play.input.logic.dispatchPhysicalGamepadKeyEvent
import com.android.xcompute.synos.feature.play.input.logic.dispatchPhysicalKeyboardEvent
import com.android.xcompute.synos.feature.play.input.logic.dispatchPhysicalMouseEvent
import com.android.xcompute.synos.feature.play.input.logic.dispatchRelativeMouseEvent
import com.android.xcompute.synos.feature.play.input.logic.isGamepadLikeSource
import com.android.xcompute.synos.feature.play.input.logic.shouldIgnoreAnalogTriggerGamepadKeyEvent
import com.android.xcompute.synos.feature.play.input.logic.supportsAnyGamepadAxis
import com.android.xcompute.synos.feature.play.screen.isPhysicalKeyboard
import com.android.xcompute.synos.feature.play.screen.isPhysicalMouse
import com.android.xcompute.synos.feature.play.viewmodel.state.InputUiSettings
import com.limelight.R
import kotlinx.coroutines.delay
import timber.log.Timber
import kotlin.math.abs
import android.view.KeyEvent as AndroidKeyEvent

/**
 * Key codes that dispatchNativeKeyEvent never translates. For these it returns false before any
 * gamepad or keyboard handling, so volume, navigation, media, camera and power keys stay with the
 * system.
 */
private val SYSTEM_KEY_CODES =
    setOf(
        AndroidKeyEvent.KEYCODE_VOLUME_UP,
        AndroidKeyEvent.KEYCODE_VOLUME_DOWN,
        AndroidKeyEvent.KEYCODE_VOLUME_MUTE,
        AndroidKeyEvent.KEYCODE_BACK,
        AndroidKeyEvent.KEYCODE_HOME,
        AndroidKeyEvent.KEYCODE_MENU,
        AndroidKeyEvent.KEYCODE_APP_SWITCH,
        AndroidKeyEvent.KEYCODE_BRIGHTNESS_UP,
        AndroidKeyEvent.KEYCODE_BRIGHTNESS_DOWN,
        AndroidKeyEvent.KEYCODE_HEADSETHOOK,
        AndroidKeyEvent.KEYCODE_MEDIA_PLAY,
        AndroidKeyEvent.KEYCODE_MEDIA_PAUSE,
        AndroidKeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
        AndroidKeyEvent.KEYCODE_MEDIA_NEXT,
        AndroidKeyEvent.KEYCODE_MEDIA_PREVIOUS,
        AndroidKeyEvent.KEYCODE_CAMERA,
        AndroidKeyEvent.KEYCODE_POWER,
    )

/**
 * Editing mode always shows the virtual layer, so keys can be moved even when the user has hidden
 * game buttons. Outside editing, the layer shows only while isHideGameBtn is false.
 */
fun shouldShowVirtualInputLayer(isEditable: Boolean, inputSettings: InputUiSettings): Boolean =
    isEditable || !inputSettings.isHideGameBtn

/**
 * Builds the policy from the control family, the settings and the editing and keyboard flags.
 * GameInputLayer remembers the result and reads its effective mouse mode and its attach and
 * capture flags from there.
 */
internal fun resolveInputLayerRoutingPolicy(
    controlFamily: InputControlFamily,
    inputSettings: InputUiSettings,
    isEditable: Boolean,
    isSystemKeyboardVisible: Boolean,
    showKeyboardMouseTakeoverHud: Boolean,
): InputLayerRoutingPolicy {
    // Starts from the normalized user setting, then lets the control family override it.
    var effectiveMouseMode = inputSettings.mouseMode.normalized()
    // KeyboardMouse always plays in Relative mode, whatever the setting. Gamepad cannot use a
    // relative-look mode and drops to Touch. For example, a Gamepad session whose normalized mode
    // has isRelativeLookMode set ends up as MouseMode.Touch. Any other combination keeps the
    // normalized setting.
    if (controlFamily == InputControlFamily.KeyboardMouse) {
        effectiveMouseMode = MouseMode.Relative
    } else if (controlFamily == InputControlFamily.Gamepad && effectiveMouseMode.isRelativeLookMode) {
        effectiveMouseMode = MouseMode.Touch
    }

    // The game mouse layer is attached only outside editing, for KeyboardMouse, with a mode other
    // than Disabled and while the system keyboard flag is off. Invisible right-joystick capture
    // needs only non-editing plus the Gamepad family.
    return InputLayerRoutingPolicy(
        effectiveMouseMode = effectiveMouseMode,
        shouldAttachGameMouseLayer =
            !isEditable &&
                controlFamily == InputControlFamily.KeyboardMouse &&
                effectiveMouseMode != MouseMode.Disabled &&
                !isSystemKeyboardVisible,
        shouldEnableInvisibleRightJoystickCapture = !isEditable && controlFamily == InputControlFamily.Gamepad,
        shouldShowKeyboardMouseTakeoverHud = false,
    )
}

/**
 * Decides what to do about pointer capture in relative-look mode, for example after window focus
 * returns. The checks run in a fixed order and the first match wins: inactive relative mode, no
 * relative support, no focus, capture already held, and finally forced fallback or a capture
 * request.
 */
internal fun resolveRelativePointerCaptureRecoveryDecision(
    mouseMode: MouseMode,
    supportsRelativeMouse: Boolean,
    isEditable: Boolean,
    isSystemKeyboardVisible: Boolean,
    hasWindowFocus: Boolean,
    isPointerCaptureActive: Boolean,
    hadPointerCapture: Boolean,
    forceCursorFallback: Boolean = false,
): RelativePointerCaptureRecoveryDecision {
    // Relative handling counts as active only when the normalized mode is a relative-look mode and
    // neither editing nor the system keyboard is in the way. Otherwise an empty decision is
    // returned and nothing happens.
    val normalizedMouseMode = mouseMode.normalized()
    val relativeActive =
        normalizedMouseMode.isRelativeLookMode && !isEditable && !isSystemKeyboardVisible
    if (!relativeActive) {
        return RelativePointerCaptureRecoveryDecision()
    }

    // The device cannot deliver relative mouse input, so the only option is to fall back to a
    // cursor mode.
    if (!supportsRelativeMouse) {
        return RelativePointerCaptureRecoveryDecision(shouldFallbackToCursor = true)
    }

    // Without window focus, capture cannot be requested. Buttons are released if capture was held
    // before or is still reported, so the remote side does not keep a button stuck down.
    if (!hasWindowFocus) {
        return RelativePointerCaptureRecoveryDecision(
            shouldReleasePressedButtons = hadPointerCapture || isPointerCaptureActive,
        )
    }

    // Capture is already in place, so there is nothing to do.
    if (isPointerCaptureActive) {
        return RelativePointerCaptureRecoveryDecision()
    }

    // The recovery runnable sets forceCursorFallback on its second pass, after a capture request
    // failed to take effect. That turns a would-be repeat request into a cursor fallback.
    return if (forceCursorFallback) {
        RelativePointerCaptureRecoveryDecision(shouldFallbackToCursor = true)
    } else {
        RelativePointerCaptureRecoveryDecision(shouldRequestPointerCapture = true)
    }
}

/**
 * Decides what the relative mouse session should do when mode, support, editing or keyboard state
 * changes. Outside relative mode the session is reset, and held buttons are released first.
 * Without relative support it is also reset, with a fallback to touch. Otherwise pointer capture
 * is requested.
 */
internal fun resolveRelativeMouseSessionLifecycleDecision(
    mouseMode: MouseMode,
    supportsRelativeMouse: Boolean,
    isEditable: Boolean,
    isSystemKeyboardVisible: Boolean,
    hasPressedButtons: Boolean,
): RelativeMouseSessionLifecycleDecision {
    val relativeActive =
        !isEditable && !isSystemKeyboardVisible && mouseMode.normalized().isRelativeLookMode
    return when {
        !relativeActive ->
            RelativeMouseSessionLifecycleDecision(
                shouldReleasePressedButtons = hasPressedButtons,
                shouldResetSession = true,
            )

        !supportsRelativeMouse ->
            RelativeMouseSessionLifecycleDecision(
                shouldReleasePressedButtons = hasPressedButtons,
                shouldResetSession = true,
                shouldFallbackToTouch = true,
            )

        else ->
            RelativeMouseSessionLifecycleDecision(
                shouldRequestPointerCapture = true,
            )
    }
}

/**
 * Takes the snapshot before clearing, so reset events can describe exactly what was held. The
 * state is cleared in every case. Events are emitted only when emitResetEvents is true; for
 * example, the generic-motion listener clears silently when routing is off.
 */
internal fun resetGamepadStateIfNeeded(
    dispatchState: PhysicalGamepadDispatchState,
    currentOnInputEvent: androidx.compose.runtime.State<((GameInputEvent) -> Unit)>,
    emitResetEvents: Boolean,
) {
    val stateSnapshot = dispatchState.snapshot()
    dispatchState.clear()
    if (!emitResetEvents) {
        return
    }
    val resetEvents: List<GameInputEvent> =
        buildPhysicalGamepadResetEvents(stateSnapshot)
    resetEvents.forEach(currentOnInputEvent.value)
}

/**
 * A mask of zero means no relative button is down, so nothing is sent.
 */
private fun emitRelativeMouseReleaseIfNeeded(
    relativeMousePressedButtons: androidx.compose.runtime.MutableIntState,
    currentOnInputEvent: androidx.compose.runtime.State<((GameInputEvent) -> Unit)>,
) {
    if (relativeMousePressedButtons.intValue == 0) return
    // Sends release events for every bit still set, then zeroes the mask. A second call is then a
    // no-op instead of a duplicate release.
    buildRelativeMouseReleaseEvents(relativeMousePressedButtons.intValue)
        .forEach(currentOnInputEvent.value)
    relativeMousePressedButtons.intValue = 0
}

/**
 * Hosts a hidden 1dp, fully transparent RemoteKeyboardEditText that receives soft-keyboard input.
 * It forwards commits, deletes and raw key events as GameInputEvents, and keeps the visible flag
 * and the real IME state in step.
 */
@Composable
private fun SystemKeyboardInputBridge(
    visible: Boolean,
    onVisibilityChange: (Boolean) -> Unit,
    onInputEvent: (GameInputEvent) -> Unit,
    controlFamily: InputControlFamily,
    hasPhysicalGamepadConnected: Boolean,
    keyboardComposeState: PhysicalKeyboardComposeState,
    onKeyboardComposeStateChange: (PhysicalKeyboardComposeState) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The current callbacks and compose state are read through update holders, because the view
    // listeners and effects outlive individual recompositions.
    val isKeyboardOpen = rememberIsKeyboardOpen()
    val currentOnVisibilityChange = rememberUpdatedState(onVisibilityChange)
    val currentOnInputEvent = rememberUpdatedState(onInputEvent)
    val currentOnKeyboardComposeStateChange = rememberUpdatedState(onKeyboardComposeStateChange)
    val currentKeyboardComposeState = rememberUpdatedState(keyboardComposeState)
    // Set by the AndroidView factory and update blocks. The first effect waits for it, so the IME
    // is never shown before the view exists.
    val inputViewRef = remember { mutableStateOf<RemoteKeyboardEditText?>(null) }
    // True once the IME was actually seen open during the current visible period. The second
    // effect uses it to tell a user dismissal apart from the keyboard not having opened yet.
    val openedForCurrentSession = remember { mutableStateOf(false) }

    // Focus, caret-at-end and restartInput come before showSoftInput, so the IME binds to a fresh
    // connection on this field. Detached views are skipped because they have no window to show the
    // IME on.
    fun showIme(editText: EditText) {
        if (!editText.isAttachedToWindow) return
        editText.requestFocusFromTouch()
        editText.requestFocus()
        // A null text is treated as length zero, which places the caret at position 0.
        editText.setSelection(editText.text?.length ?: 0)
        (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.apply {
            restartInput(editText)
            showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    // Hides the IME using the field's window token, then clears focus. A detached view is ignored.
    fun hideIme(editText: EditText) {
        if (!editText.isAttachedToWindow) return
        ((editText.context.getSystemService(Context.INPUT_METHOD_SERVICE)
            as? InputMethodManager)?.hideSoftInputFromWindow(editText.windowToken, 0))
        editText.clearFocus()
    }

    // Runs again whenever visibility flips or the hosted view changes. Until the view exists, the
    // effect returns immediately.
    LaunchedEffect(
        visible,
        inputViewRef.value,
    ) {
        val editText = inputViewRef.value ?: return@LaunchedEffect
        if (!visible) {
            // Hiding also resets the session flag and the compose state, so a half-composed key
            // does not carry over to the next time the keyboard opens.
            openedForCurrentSession.value = false
            currentOnKeyboardComposeStateChange.value(PhysicalKeyboardComposeState())
            hideIme(editText)
            return@LaunchedEffect
        }

        // Retry showing the IME until the keyboard is reported open.
        repeat(8) {
            showIme(editText)
            delay(80)
            if (isKeyboardOpen.value) {
                openedForCurrentSession.value = true
                return@LaunchedEffect
            }
        }
    }

    // Watches the reported keyboard state while visible. If the keyboard closes after having been
    // open in this session, the parent is told the keyboard is no longer visible. A keyboard that
    // simply has not opened yet is not reported.
    LaunchedEffect(visible, isKeyboardOpen.value) {
        if (!visible) {
            openedForCurrentSession.value = false
            return@LaunchedEffect
        }
        if (isKeyboardOpen.value) {
            openedForCurrentSession.value = true
        } else if (openedForCurrentSession.value) {
            openedForCurrentSession.value = false
            currentOnVisibilityChange.value(false)
        }
    }

    // Rendered at 1dp with alpha 0, so the field can take focus and IME input without being seen.
    AndroidView(
        modifier = modifier
            .size(1.dp)
            .alpha(0f),
        factory = { viewContext ->
            RemoteKeyboardEditText(viewContext).apply {
                // A commit ends any pending composition, so the compose state is reset before the
                // committed text is turned into input events.
                onCommitTextListener = { text ->
                    currentOnKeyboardComposeStateChange.value(PhysicalKeyboardComposeState())
                    dispatchCommittedText(text, currentOnInputEvent.value)
                }

                // Each deleted character becomes one DEL press and release. For example,
                // beforeLength 3 produces six KeyPress events, and 0 produces none.
                onDeleteTextListener = { beforeLength ->
                    repeat(beforeLength) {
                        dispatchKeyStroke(AndroidKeyEvent.KEYCODE_DEL, onInputEvent = currentOnInputEvent.value)
                    }
                }

                // suppressCompose is true here because text arrives separately through the commit
                // listener. This keeps key events from emitting characters a second time.
                onKeyEventListener = { keyEvent ->
                    dispatchNativeKeyEvent(
                        keyEvent = keyEvent,
                        onInputEvent = currentOnInputEvent.value,
                        controlFamily = controlFamily,
                        hasPhysicalGamepadConnected = hasPhysicalGamepadConnected,
                        suppressCompose = true,
                        keyboardComposeState = currentKeyboardComposeState.value,
                        onKeyboardComposeStateChange = currentOnKeyboardComposeStateChange.value,
                    )
                }
                // Publishes the view so the show/hide effect can start working with it.
                inputViewRef.value = this
            }
        },
        update = { editText ->
            inputViewRef.value = editText
            editText.onCommitTextListener = { text ->
                currentOnKeyboardComposeStateChange.value(PhysicalKeyboardComposeState())
                dispatchCommittedText(text, currentOnInputEvent.value)
            }
            editText.onDeleteTextListener = { beforeLength ->
                repeat(beforeLength) {
                    // The update block rebinds all three listeners on every recomposition.
                    // controlFamily and hasPhysicalGamepadConnected are captured as plain values,
                    // so without this the listeners would keep the values from the first
                    // composition.
                    dispatchKeyStroke(AndroidKeyEvent.KEYCODE_DEL, onInputEvent = currentOnInputEvent.value)
                }
            }
            editText.onKeyEventListener = { keyEvent ->
                dispatchNativeKeyEvent(
                    keyEvent = keyEvent,
                    onInputEvent = currentOnInputEvent.value,
                    controlFamily = controlFamily,
                    hasPhysicalGamepadConnected = hasPhysicalGamepadConnected,
                    suppressCompose = true,
                    keyboardComposeState = currentKeyboardComposeState.value,
                    onKeyboardComposeStateChange = currentOnKeyboardComposeStateChange.value,
                )
            }
        },
    )
}

/**
 * Turns committed IME text into input events and sends each one, in order, to onInputEvent.
 */
internal fun dispatchCommittedText(
    text: CharSequence,
    onInputEvent: (GameInputEvent) -> Unit,
) {
    buildCommittedTextInputEvents(text).forEach(onInputEvent)
}

/**
 * Sends a full key stroke: a press, then a release, both with the same metaState.
 */
internal fun dispatchKeyStroke(
    keyCode: Int,
    metaState: Int = 0,
    onInputEvent: (GameInputEvent) -> Unit,
) {
    onInputEvent(
        GameInputEvent.KeyPress(
            keyCode = keyCode,
            isPressed = true,
            metaState = metaState,
        ),
    )
    onInputEvent(
        GameInputEvent.KeyPress(
            keyCode = keyCode,
            isPressed = false,
            metaState = metaState,
        ),
    )
}

/**
 * Gamepad input is routed as gamepad input either when the session uses the Gamepad family or
 * whenever a physical pad is connected, whatever the family.
 */
fun shouldRoutePhysicalGamepadInput(
    controlFamily: InputControlFamily,
    hasPhysicalGamepadConnected: Boolean,
): Boolean =
    controlFamily == InputControlFamily.Gamepad || hasPhysicalGamepadConnected

/**
 * Checks membership in SYSTEM_KEY_CODES.
 */
private fun shouldPassThroughToSystem(keyCode: Int): Boolean {
    return keyCode in SYSTEM_KEY_CODES
}

/**
 * Translates one Android key event. It returns whether the event was consumed; false leaves the
 * event to the next handler.
 */
internal fun dispatchNativeKeyEvent(
    keyEvent: AndroidKeyEvent,
    onInputEvent: (GameInputEvent) -> Unit,
    controlFamily: InputControlFamily,
    hasPhysicalGamepadConnected: Boolean = false,
    suppressCompose: Boolean = false,
    keyboardComposeState: PhysicalKeyboardComposeState = PhysicalKeyboardComposeState(),
    onKeyboardComposeStateChange: (PhysicalKeyboardComposeState) -> Unit = {},
): Boolean {
    // System keys are never consumed.
    if (shouldPassThroughToSystem(keyEvent.keyCode)) {
        return false
    }
    // Pad keys from a gamepad-like source are left unconsumed while gamepad routing is on, so they
    // reach whichever handler processes pad input outside this layer.
    if (
        isFromGamepadLikeSource(keyEvent) &&
        shouldRoutePhysicalGamepadInput(controlFamily, hasPhysicalGamepadConnected)
    ) {
        return false
    }
    // Next the gamepad key dispatcher gets a chance. If it handles the event, keyboard translation
    // is skipped.
    if (dispatchPhysicalGamepadKeyEvent(keyEvent, onInputEvent)) {
        return true
    }

    // Everything else is handled as keyboard input. A null characters string is passed as empty,
    // and suppressText stops character output when the IME bridge delivers text itself.
    val dispatchResult =
        dispatchPhysicalKeyboardEvent(
            event =
                PhysicalKeyboardEventData(
                    action = keyEvent.action,
                    keyCode = keyEvent.keyCode,
                    metaState = keyEvent.metaState,
                    unicodeChar = keyEvent.unicodeChar,
                    repeatCount = keyEvent.repeatCount,
                    characters = keyEvent.characters ?: "",
                ),
            suppressText = suppressCompose,
            composeState = keyboardComposeState,
        )

    // The next compose state is published before the events are sent, so any handler reacting to
    // those events already sees the updated state.
    onKeyboardComposeStateChange(dispatchResult.nextComposeState)
    dispatchResult.emittedEvents.forEach(onInputEvent)
    return dispatchResult.shouldConsume
}

/**
 * Asks the shared rule whether a trigger key should be dropped. It passes whether the device
 * reports a left trigger axis (LTRIGGER or BRAKE) and a right trigger axis (RTRIGGER or GAS) for
 * this source.
 */
internal fun shouldIgnoreAnalogTriggerKeyEvent(keyEvent: AndroidKeyEvent): Boolean =
    shouldIgnoreAnalogTriggerGamepadKeyEvent(
        keyCode = keyEvent.keyCode,
        isGamepadEvent = isFromGamepadLikeSource(keyEvent),
        synthesizedLeftTrigger =
            keyEvent.device.supportsAnyGamepadAxis(
                keyEvent.source,
                MotionEvent.AXIS_LTRIGGER,
                MotionEvent.AXIS_BRAKE,
            ),
        synthesizedRightTrigger =
            keyEvent.device.supportsAnyGamepadAxis(
                keyEvent.source,
                MotionEvent.AXIS_RTRIGGER,
                MotionEvent.AXIS_GAS,
            ),
    )

/**
 * Only auto-repeat downs are matched (repeatCount above 0) from gamepad-like sources for keys that
 * KeyEventMapper can map. The first down, with repeatCount 0, and all up events still pass.
 */
internal fun shouldIgnoreRepeatedGamepadDown(keyEvent: AndroidKeyEvent): Boolean =
    keyEvent.action == AndroidKeyEvent.ACTION_DOWN &&
        keyEvent.repeatCount != 0 &&
        isFromGamepadLikeSource(keyEvent) &&
        KeyEventMapper.mapAndroidGamepadToJs(keyEvent.keyCode) != null

/**
 * Maps the four D-pad directions to fixed codes. Every other key code gives null.
 */
internal fun AndroidKeyEvent.toGamepadDpadJsKeyCode(): Int? =
    when (keyCode) {
        AndroidKeyEvent.KEYCODE_DPAD_UP -> 0xD4
        AndroidKeyEvent.KEYCODE_DPAD_DOWN -> 0xD5
        AndroidKeyEvent.KEYCODE_DPAD_LEFT -> 0xD6
        AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> 0xD7
        else -> null
    }

/**
 * Root composable for in-game input. Callers pass the layout and settings, and receive
 * GameInputEvents through onInputEvent. It must stay composed for the whole session, because its
 * DisposableEffect owns the view listeners and the pointer capture.
 */
@SuppressLint("ClickableViewAccessibility")
@Composable
fun GameInputLayer(
    virtualKeys: List<VirtualKey>,
    isEditable: Boolean,
    controlFamily: InputControlFamily,
    hasPhysicalGamepadConnected: Boolean = false,
    inputSettings: InputUiSettings,
    isSystemKeyboardVisible: Boolean = false,
    toggleHoldResetVersion: Long,
    releaseAllVersion: Long = 0L,
    suppressVirtualMouseLayer: Boolean = false,
    showKeyboardMouseTakeoverHud: Boolean = false,
    onSelectKey: (VirtualKey) -> Unit,
    onRemoveKey: (VirtualKey) -> Unit,
    onUpdateKey: (VirtualKey) -> Unit,
    onSystemKeyboardVisibilityChange: (Boolean) -> Unit = {},
    onInputEvent: (GameInputEvent) -> Unit,
    supportsRelativeMouse: Boolean = true,
    enableInvisibleRightJoystickCapture: Boolean = true,
    onMouseModeChangeRequest: (MouseMode) -> Unit = {},
    onExternalKeyboardMouseDeviceChanged: () -> Unit = {},
    onShowVirtualControlsRequest: () -> Unit = {},
    onDragStart: () -> Unit = {},
    onDragEnd: () -> Unit = {},
    onDropToRoulette: (VirtualKey) -> Unit = {},
    activeRouletteCenter: Offset? = null,
    displayScale: Float = 1f,
    layoutWidthPx: Float = 0f,
    layoutHeightPx: Float = 0f,
    invalidAreaWidthPercent: Float = 0f,
    centerXOffsetPercent: Float = 0f,
    avoidVirtualKeyOverlaps: Boolean = false,
) {
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    // Safe-drawing insets are converted to pixels once per composition, with start and end
    // resolved against the layout direction, and fed into the viewport.
    val safeAreaPadding = WindowInsets.safeDrawing.asPaddingValues()
    val safeLeft = with(density) { safeAreaPadding.calculateStartPadding(layoutDirection).toPx() }
    val safeTop = with(density) { safeAreaPadding.calculateTopPadding().toPx() }
    val safeRight = with(density) { safeAreaPadding.calculateEndPadding(layoutDirection).toPx() }
    val safeBottom = with(density) { safeAreaPadding.calculateBottomPadding().toPx() }
    // Maps an opacity percentage to an alpha between 0.1 and 1. For example, 50 gives 0.5, 5 is
    // clamped up to 0.1, and 150 is clamped down to 1.
    val visualAlpha = (inputSettings.btnOpacity / 100f).coerceIn(0.1f, 1f)
    // Only recomputed when one of its keys changes. suppressVirtualMouseLayer, not
    // isSystemKeyboardVisible, is what gets passed in as the keyboard flag, so only that parameter
    // can detach the game mouse layer.
    val fixedInputLayerRoutingPolicy =
        remember(
            controlFamily,
            inputSettings,
            isEditable,
            suppressVirtualMouseLayer,
            showKeyboardMouseTakeoverHud,
        ) {
            resolveInputLayerRoutingPolicy(
                controlFamily = controlFamily,
                inputSettings = inputSettings,
                isEditable = isEditable,
                isSystemKeyboardVisible = suppressVirtualMouseLayer,
                showKeyboardMouseTakeoverHud = showKeyboardMouseTakeoverHud,
            )
        }
    // Requested by the focus effect below, so the focusable box receives hardware key events.
    val requester = remember { FocusRequester() }
    val view = LocalView.current
    val currentVideoBounds = rememberUpdatedState(LocalVideoBounds.current)
    // The listeners installed in DisposableEffect(view) are set up only when the view changes.
    // These holders let them read the newest callbacks and flags without being reinstalled.
    val currentOnInputEvent = rememberUpdatedState(onInputEvent)
    val currentOnSystemKeyboardVisibilityChange =
        rememberUpdatedState(onSystemKeyboardVisibilityChange)
    val currentIsEditable = rememberUpdatedState(isEditable)
    val currentIsSystemKeyboardVisible = rememberUpdatedState(isSystemKeyboardVisible)
    val currentSupportsRelativeMouse = rememberUpdatedState(supportsRelativeMouse)
    val currentMouseSensitivity = rememberUpdatedState(inputSettings.mouseSensitivity)
    // The mouse mode everywhere in this composable is the policy's effective mode, not the raw
    // user setting.
    val currentMouseMode = rememberUpdatedState(fixedInputLayerRoutingPolicy.effectiveMouseMode)
    val currentControlFamily = rememberUpdatedState(controlFamily)
    val currentHasPhysicalGamepadConnected = rememberUpdatedState(hasPhysicalGamepadConnected)
    val currentOnMouseModeChangeRequest = rememberUpdatedState(onMouseModeChangeRequest)
    val currentOnExternalKeyboardMouseDeviceChanged =
        rememberUpdatedState(onExternalKeyboardMouseDeviceChanged)

    // Bit mask of buttons held in absolute mouse mode. Each dispatch reads it as the previous
    // state and replaces it with the next one.
    val physicalMousePressedButtons = remember { androidx.compose.runtime.mutableIntStateOf(0) }
    // Bit mask of buttons held during relative capture. It is used to build release events
    // whenever the session ends or focus is lost.
    val relativeMousePressedButtons = remember { androidx.compose.runtime.mutableIntStateOf(0) }
    // Remembers whether capture was held, so a focus loss knows to release buttons even after the
    // system has already dropped capture.
    val hadPointerCapture = remember { androidx.compose.runtime.mutableStateOf(false) }
    val physicalKeyboardComposeState =
        remember { androidx.compose.runtime.mutableStateOf(PhysicalKeyboardComposeState()) }
    // Gamepad state held across events. It is cleared when routing is switched off, when a device
    // is removed and on dispose.
    val physicalGamepadDispatchState = remember { PhysicalGamepadDispatchState() }

    // Re-evaluates the relative mouse session whenever the effective mode, editing, keyboard
    // visibility, relative support or the host view changes.
    LaunchedEffect(
        currentMouseMode.value,
        isEditable,
        isSystemKeyboardVisible,
        supportsRelativeMouse,
        view,
    ) {
        val lifecycleDecision =
            resolveRelativeMouseSessionLifecycleDecision(
                mouseMode = currentMouseMode.value,
                supportsRelativeMouse = supportsRelativeMouse,
                isEditable = isEditable,
                isSystemKeyboardVisible = isSystemKeyboardVisible,
                hasPressedButtons = relativeMousePressedButtons.intValue != 0,
            )

        // Release events are built from the current mask before the reset below zeroes it.
        // Reversing these two steps would send no releases.
        if (lifecycleDecision.shouldReleasePressedButtons) {
            buildRelativeMouseReleaseEvents(
                relativeMousePressedButtons.intValue,
            ).forEach(currentOnInputEvent.value)
        }

        // A reset clears both button masks and the capture flag and gives up capture. The effect
        // stops here unless a touch fallback is also requested.
        if (lifecycleDecision.shouldResetSession) {
            physicalMousePressedButtons.intValue = 0
            relativeMousePressedButtons.intValue = 0
            hadPointerCapture.value = false
            releasePointerCaptureIfActive(view)
            if (!lifecycleDecision.shouldFallbackToTouch) {
                return@LaunchedEffect
            }
        }

        // Asks the owner to switch to Touch and tells the user that relative mouse is not
        // supported.
        if (lifecycleDecision.shouldFallbackToTouch) {
            currentOnMouseModeChangeRequest.value(MouseMode.Touch)
            ToastUtils.showToast(
                view.context,
                view.context.getString(R.string.game_relative_mouse_not_supported),
            )
            return@LaunchedEffect
        }

        if (lifecycleDecision.shouldRequestPointerCapture) {
            view.requestPointerCapture()
            // The flag is taken from the view right after the request, so it is false if capture
            // was not granted immediately.
            hadPointerCapture.value = isPointerCaptureActive(view)
        }
    }

    // When gamepad routing turns off, pad state is cleared without sending reset events.
    LaunchedEffect(controlFamily, hasPhysicalGamepadConnected) {
        if (!shouldRoutePhysicalGamepadInput(controlFamily, hasPhysicalGamepadConnected)) {
            physicalGamepadDispatchState.clear()
        }
    }

    // Each new non-zero version clears mouse masks, capture and compose state. Zero is the initial
    // value and is skipped, so the first composition does not trigger a release.
    LaunchedEffect(releaseAllVersion) {
        if (releaseAllVersion == 0L) return@LaunchedEffect
        physicalMousePressedButtons.intValue = 0
        relativeMousePressedButtons.intValue = 0
        hadPointerCapture.value = false
        physicalKeyboardComposeState.value = PhysicalKeyboardComposeState()
        releasePointerCaptureIfActive(view)
    }

    // Installs the touch, generic-motion, captured-pointer, window-focus and input-device
    // listeners for this view, and removes or neutralizes them on dispose.
    DisposableEffect(view) {
        // Declared before it is assigned, because the focus listener must refer to the same
        // instance both to cancel it and to post it.
        lateinit var recoverPointerCaptureRunnable: Runnable
        // Leaves relative mode: releases held relative buttons, drops capture, asks for Touch and
        // optionally shows a message. It does nothing if the mode is already not relative-look.
        fun fallbackFromRelativeMouseMode(
            @StringRes messageResId: Int? = null,
        ) {
            if (!currentMouseMode.value.isRelativeLookMode) return
            emitRelativeMouseReleaseIfNeeded(
                relativeMousePressedButtons = relativeMousePressedButtons,
                currentOnInputEvent = currentOnInputEvent,
            )
            hadPointerCapture.value = false
            releasePointerCaptureIfActive(view)
            currentOnMouseModeChangeRequest.value(MouseMode.Touch)
            messageResId?.let { safeResId ->
                ToastUtils.showToast(view.context, view.context.getString(safeResId))
            }
        }

        // Runs after focus returns. If the first decision asks for capture, capture is requested.
        // A second decision is then made, with the observed capture state and forceCursorFallback
        // set; if capture did not take, it falls back to touch mode.
        recoverPointerCaptureRunnable = Runnable {
            val captureRecoveryDecision =
                resolveRelativePointerCaptureRecoveryDecision(
                    mouseMode = currentMouseMode.value,
                    supportsRelativeMouse = currentSupportsRelativeMouse.value,
                    isEditable = currentIsEditable.value,
                    isSystemKeyboardVisible = currentIsSystemKeyboardVisible.value,
                    hasWindowFocus = view.hasWindowFocus(),
                    isPointerCaptureActive = isPointerCaptureActive(view),
                    hadPointerCapture = hadPointerCapture.value,
                )
            if (!captureRecoveryDecision.shouldRequestPointerCapture) return@Runnable

            view.requestPointerCapture()
            hadPointerCapture.value = isPointerCaptureActive(view)
            if (
                resolveRelativePointerCaptureRecoveryDecision(
                    mouseMode = currentMouseMode.value,
                    supportsRelativeMouse = currentSupportsRelativeMouse.value,
                    isEditable = currentIsEditable.value,
                    isSystemKeyboardVisible = currentIsSystemKeyboardVisible.value,
                    hasWindowFocus = view.hasWindowFocus(),
                    isPointerCaptureActive = hadPointerCapture.value,
                    hadPointerCapture = true,
                    forceCursorFallback = true,
                ).shouldFallbackToCursor
            ) {
                fallbackFromRelativeMouseMode()
            }
        }
        // The input manager may be unavailable, in which case no device listener is registered.
        val inputManager = view.context.getSystemService(Context.INPUT_SERVICE) as? InputManager
        // Starts with the ids of tracked keyboard and mouse devices present now. Ids are added and
        // removed as devices come and go, so each callback can tell whether a device is new.
        val initialExternalKeyboardMouseDeviceIds =
            InputDevice.getDeviceIds().asList()
                .mapNotNull(InputDevice::getDevice)
                .filter(::isTrackedExternalKeyboardMouseDevice)
                .mapTo(linkedSetOf(), InputDevice::getId)
        // Reports external keyboard/mouse changes and resets gamepad state when a device goes away.
        val externalInputDeviceListener =
            object : InputManager.InputDeviceListener {
                override fun onInputDeviceAdded(deviceId: Int) {
                    // add returns false for an id already in the set, so repeated add callbacks
                    // for the same device do not notify twice.
                    val device = InputDevice.getDevice(deviceId) ?: return
                    if (
                        isTrackedExternalKeyboardMouseDevice(device) &&
                        initialExternalKeyboardMouseDeviceIds.add(deviceId)
                    ) {
                        currentOnExternalKeyboardMouseDeviceChanged.value()
                    }
                }

                override fun onInputDeviceRemoved(deviceId: Int) {
                    // Only tracked keyboard or mouse removals notify the owner. Gamepad state is
                    // reset on any removal, because the device that went away may have been
                    // holding pad inputs.
                    if (initialExternalKeyboardMouseDeviceIds.remove(deviceId)) {
                        currentOnExternalKeyboardMouseDeviceChanged.value()
                    }
                    resetGamepadStateIfNeeded(
                        dispatchState = physicalGamepadDispatchState,
                        currentOnInputEvent = currentOnInputEvent,
                        emitResetEvents =
                            shouldRoutePhysicalGamepadInput(
                                currentControlFamily.value,
                                currentHasPhysicalGamepadConnected.value,
                            ),
                    )
                }

                override fun onInputDeviceChanged(deviceId: Int) = Unit
            }
        // A null handler makes the callbacks run on the looper of the thread that registers the
        // listener.
        inputManager?.registerInputDeviceListener(externalInputDeviceListener, null)
        // The host view, not the Compose root, calls touch listeners.
        (view.parent as View).setOnTouchListener { _, event ->
            if (currentIsEditable.value) return@setOnTouchListener false
            // In relative mode, a real mouse touching the surface is swallowed. It is used only to
            // restore capture, or to fall back to touch when relative input is unsupported.
            if (
                currentMouseMode.value.isRelativeLookMode &&
                event.source.isPhysicalMouseSource()
            ) {
                if (!currentSupportsRelativeMouse.value) {
                    fallbackFromRelativeMouseMode(
                        messageResId = R.string.game_relative_mouse_not_supported,
                    )
                } else if (!isPointerCaptureActive(view)) {
                    view.requestPointerCapture()
                    hadPointerCapture.value = isPointerCaptureActive(view)
                }
                return@setOnTouchListener true
            }
            // Otherwise the touch goes to absolute mouse handling, mapped against the current
            // video bounds. A null result means the event is not a mouse event, and it is left
            // unconsumed.
            val dispatchResult =
                dispatchPhysicalMouseEvent(
                    event =
                        PhysicalMouseEventData(
                            action = event.actionMasked,
                            source = event.source,
                            x = event.x,
                            y = event.y,
                            buttonState = event.buttonState,
                            actionButton = event.actionButton,
                        ),
                    videoBounds = currentVideoBounds.value,
                    previousPressedButtons = physicalMousePressedButtons.intValue,
                ) ?: return@setOnTouchListener false
            physicalMousePressedButtons.intValue = dispatchResult.nextPressedButtons
            dispatchResult.emittedEvents.forEach(currentOnInputEvent.value)
            dispatchResult.shouldConsume
        }
        // Handles hover, scroll and other non-touch motion, and keeps gamepad motion out of the
        // mouse paths.
        view.setOnGenericMotionListener { _, event ->
            if (currentIsEditable.value) return@setOnGenericMotionListener false
            if (
                currentMouseMode.value.isRelativeLookMode &&
                event.source.isPhysicalMouseSource()
            ) {
                if (!currentSupportsRelativeMouse.value) {
                    fallbackFromRelativeMouseMode(
                        messageResId = R.string.game_relative_mouse_not_supported,
                    )
                    return@setOnGenericMotionListener true
                }
                // Scroll is handled even before capture exists, so the wheel still works in
                // relative mode. A null result falls through to the capture request below.
                if (event.actionMasked == MotionEvent.ACTION_SCROLL) {
                    val relativeScrollResult =
                        dispatchRelativeMouseEvent(
                            event =
                                RelativeMouseEventData(
                                    action = event.actionMasked,
                                    source = event.source,
                                    buttonState = event.buttonState,
                                    actionButton = event.actionButton,
                                    verticalScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL),
                                ),
                            currentButtons = relativeMousePressedButtons.intValue,
                            sensitivity = currentMouseSensitivity.value,
                        )
                    if (relativeScrollResult != null) {
                        relativeMousePressedButtons.intValue = relativeScrollResult.nextPressedButtons
                        relativeScrollResult.emittedEvents.forEach(currentOnInputEvent.value)
                        return@setOnGenericMotionListener relativeScrollResult.shouldConsume
                    }
                }
                // Any other uncaptured mouse motion in relative mode only triggers a capture
                // request and is consumed.
                if (!isPointerCaptureActive(view)) {
                    view.requestPointerCapture()
                    hadPointerCapture.value = isPointerCaptureActive(view)
                }
                return@setOnGenericMotionListener true
            }
            // Non-relative motion first tries absolute mouse handling. If the result does not
            // consume the event, the gamepad checks below still run.
            val dispatchResult =
                dispatchPhysicalMouseEvent(
                    event =
                        PhysicalMouseEventData(
                            action = event.actionMasked,
                            source = event.source,
                            x = event.x,
                            y = event.y,
                            buttonState = event.buttonState,
                            actionButton = event.actionButton,
                            verticalScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL),
                        ),
                    videoBounds = currentVideoBounds.value,
                    previousPressedButtons = physicalMousePressedButtons.intValue,
                )
            if (dispatchResult != null) {
                physicalMousePressedButtons.intValue = dispatchResult.nextPressedButtons
                dispatchResult.emittedEvents.forEach(currentOnInputEvent.value)
                if (dispatchResult.shouldConsume) {
                    return@setOnGenericMotionListener true
                }
            }
            val isGamepadMotionEvent = isFromGamepadMotionSource(event)
            // Pad motion while routing is off is swallowed, and any pad state is cleared without
            // reset events, so nothing stale is left if routing comes back.
            if (
                isGamepadMotionEvent &&
                !shouldRoutePhysicalGamepadInput(currentControlFamily.value, currentHasPhysicalGamepadConnected.value)
            ) {
                resetGamepadStateIfNeeded(
                    dispatchState = physicalGamepadDispatchState,
                    currentOnInputEvent = currentOnInputEvent,
                    emitResetEvents = false,
                )
                return@setOnGenericMotionListener true
            }
            // With routing on, pad motion is left to the host activity, which maps it through
            // dispatchPhysicalGamepadMotionEvent.
            if (isGamepadMotionEvent && event.action == MotionEvent.ACTION_MOVE) {
                if (shouldRoutePhysicalGamepadInput(currentControlFamily.value, currentHasPhysicalGamepadConnected.value)) {
                    return@setOnGenericMotionListener false
                }
                true
            } else {
                false
            }
        }
        // Only reacts in relative-look mode. Losing focus releases buttons if the decision says so
        // and drops capture. Gaining focus schedules the recovery runnable.
        val windowFocusListener =
            ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
                if (!currentMouseMode.value.isRelativeLookMode) return@OnWindowFocusChangeListener
                if (!hasFocus) {
                    val focusLossDecision =
                        resolveRelativePointerCaptureRecoveryDecision(
                            mouseMode = currentMouseMode.value,
                            supportsRelativeMouse = currentSupportsRelativeMouse.value,
                            isEditable = currentIsEditable.value,
                            isSystemKeyboardVisible = currentIsSystemKeyboardVisible.value,
                            hasWindowFocus = false,
                            isPointerCaptureActive = isPointerCaptureActive(view),
                            hadPointerCapture = hadPointerCapture.value,
                        )
                    if (focusLossDecision.shouldReleasePressedButtons) {
                        emitRelativeMouseReleaseIfNeeded(
                            relativeMousePressedButtons = relativeMousePressedButtons,
                            currentOnInputEvent = currentOnInputEvent,
                        )
                    }
                    // Cleared after the decision has read it, because that decision depends on the
                    // previous capture state.
                    hadPointerCapture.value = false
                    releasePointerCaptureIfActive(view)
                } else {
                    // Removing before posting keeps at most one pending recovery, even when focus
                    // flips quickly.
                    view.removeCallbacks(recoverPointerCaptureRunnable)
                    view.post(recoverPointerCaptureRunnable)
                }
            }
        view.viewTreeObserver.addOnWindowFocusChangeListener(windowFocusListener)
        // Receives relative motion while capture is held. It declines events while editing or
        // outside relative-look mode.
        view.setOnCapturedPointerListener { _, event ->
            if (currentIsEditable.value || !currentMouseMode.value.isRelativeLookMode) {
                return@setOnCapturedPointerListener false
            }
            // A captured event proves capture is active, which a later focus loss relies on to
            // release buttons.
            hadPointerCapture.value = true
            val dispatchResult =
                dispatchRelativeMouseEvent(
                    event =
                        RelativeMouseEventData(
                            action = event.actionMasked,
                            source = event.source,
                            buttonState = event.buttonState,
                            actionButton = event.actionButton,
                            relativeX = resolveRelativeAxisValue(event, MotionEvent.AXIS_RELATIVE_X, event.x),
                            relativeY = resolveRelativeAxisValue(event, MotionEvent.AXIS_RELATIVE_Y, event.y),
                            verticalScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL),
                        ),
                    currentButtons = relativeMousePressedButtons.intValue,
                    sensitivity = currentMouseSensitivity.value,
                ) ?: return@setOnCapturedPointerListener false
            relativeMousePressedButtons.intValue = dispatchResult.nextPressedButtons
            dispatchResult.emittedEvents.forEach(currentOnInputEvent.value)
            dispatchResult.shouldConsume
        }
        // Releases capture and cancels pending recovery first, then unregisters listeners, resets
        // gamepad state, zeroes the masks and detaches the view listeners.
        onDispose {
            releasePointerCaptureIfActive(view)
            view.removeCallbacks(recoverPointerCaptureRunnable)
            view.viewTreeObserver.removeOnWindowFocusChangeListener(windowFocusListener)
            inputManager?.unregisterInputDeviceListener(externalInputDeviceListener)
            resetGamepadStateIfNeeded(
                dispatchState = physicalGamepadDispatchState,
                currentOnInputEvent = currentOnInputEvent,
                emitResetEvents =
                    shouldRoutePhysicalGamepadInput(
                        currentControlFamily.value,
                        currentHasPhysicalGamepadConnected.value,
                    ),
            )
            relativeMousePressedButtons.intValue = 0
            physicalMousePressedButtons.intValue = 0
            hadPointerCapture.value = false
            (view.parent as View).setOnTouchListener(null)
            // Replaced with a listener that never consumes, instead of the one installed above
            // that reads disposed state.
            view.setOnGenericMotionListener { _, _ -> false }
            view.setOnCapturedPointerListener(null)
        }
    }

    // Editing forces the system keyboard closed. With neither editing nor the keyboard active, the
    // focusable box takes focus back so hardware keys reach fixedKeyHandler.
    LaunchedEffect(isEditable, isSystemKeyboardVisible) {
        if (isEditable && isSystemKeyboardVisible) {
            currentOnSystemKeyboardVisibilityChange.value(false)
        }
        if (!isEditable && !isSystemKeyboardVisible) {
            requester.requestFocus()
        }
    }

    val fixedLayerModifier =
        Modifier
            .fillMaxSize()
            .focusRequester(requester)
            .focusable()

    // Rebuilt on every recomposition, so it reads isEditable, controlFamily and
    // hasPhysicalGamepadConnected directly. It returns false while editing so key events pass
    // through.
    val fixedKeyHandler: (KeyEvent) -> Boolean = { event ->
        if (isEditable) {
            false
        } else {
            dispatchNativeKeyEvent(
                keyEvent = event.nativeKeyEvent,
                onInputEvent = currentOnInputEvent.value,
                controlFamily = controlFamily,
                hasPhysicalGamepadConnected = hasPhysicalGamepadConnected,
                keyboardComposeState = physicalKeyboardComposeState.value,
                onKeyboardComposeStateChange = { nextState ->
                    physicalKeyboardComposeState.value = nextState
                },
            )
        }
    }

    BoxWithConstraints(
        modifier = fixedLayerModifier.onKeyEvent(fixedKeyHandler),
    ) {
        // Viewport and layout are recomputed only when a size, inset, density or layout parameter
        // changes.
        val screenWidth = with(density) { maxWidth.toPx() }
        val screenHeight = with(density) { maxHeight.toPx() }
        val viewport =
            remember(
                screenWidth,
                screenHeight,
                density.density,
                safeLeft,
                safeTop,
                safeRight,
                safeBottom,
                layoutWidthPx,
                layoutHeightPx,
                invalidAreaWidthPercent,
                centerXOffsetPercent,
            ) {
                VirtualKeyViewport(
                    widthPx = screenWidth,
                    heightPx = screenHeight,
                    insetLeftPx = safeLeft,
                    insetTopPx = safeTop,
                    insetRightPx = safeRight,
                    insetBottomPx = safeBottom,
                    edgePaddingPx = VirtualKeyLayoutCalculator.edgePaddingPx(density.density),
                    layoutWidthPx = layoutWidthPx,
                    layoutHeightPx = layoutHeightPx,
                    invalidAreaWidthPercent = invalidAreaWidthPercent,
                    centerXOffsetPercent = centerXOffsetPercent,
                )
            }
        val resolvedVirtualKeys =
            remember(virtualKeys, viewport, density.density, displayScale, avoidVirtualKeyOverlaps) {
                VirtualKeyLayoutCalculator.resolveLayout(
                    keys = virtualKeys,
                    viewport = viewport,
                    density = density.density,
                    displayScale = displayScale,
                    avoidOverlaps = avoidVirtualKeyOverlaps,
                )
            }
        // Pixel rectangles of the resolved keys, passed to GameMouseLayer as excludedTouchRects.
        val occupiedRects = remember(resolvedVirtualKeys) {
            resolvedVirtualKeys.values.map { bounds ->
                Rect(
                    left = bounds.bounds.leftPx,
                    top = bounds.bounds.topPx,
                    right = bounds.bounds.rightPx,
                    bottom = bounds.bounds.bottomPx,
                )
            }
        }
        // The IME bridge exists only outside editing, and only when the text keyboard setting is
        // on or the keyboard is currently shown.
        if (
            !isEditable &&
            (inputSettings.isTextKeyBoardEnabled || isSystemKeyboardVisible)
        ) {
            SystemKeyboardInputBridge(
                visible = isSystemKeyboardVisible,
                onVisibilityChange = currentOnSystemKeyboardVisibilityChange.value,
                onInputEvent = currentOnInputEvent.value,
                controlFamily = controlFamily,
                hasPhysicalGamepadConnected = hasPhysicalGamepadConnected,
                keyboardComposeState = physicalKeyboardComposeState.value,
                onKeyboardComposeStateChange = { nextState ->
                    physicalKeyboardComposeState.value = nextState
                },
            )
        }

        // Mouse layer attachment follows the remembered routing policy rather than the live
        // keyboard flag.
        if (fixedInputLayerRoutingPolicy.shouldAttachGameMouseLayer) {
            GameMouseLayer(
                mouseMode = currentMouseMode.value,
                sensitivity = inputSettings.mouseSensitivity,
                supportsRelativeMouse = supportsRelativeMouse,
                excludedTouchRects = occupiedRects,
                onInputEvent = onInputEvent,
            )
        }
        if (shouldShowVirtualInputLayer(isEditable, inputSettings)) {
            val vibrationEnabled = inputSettings.isVibrationEnabled
            val rightSensitivity = inputSettings.rightJoystickSensitivity
            // Both the caller's flag and the policy must allow invisible right-joystick capture.
            val invisibleRightJoystickCaptureEnabled =
                enableInvisibleRightJoystickCapture &&
                    fixedInputLayerRoutingPolicy.shouldEnableInvisibleRightJoystickCapture

            // Gives the lambda a stable identity for as long as onUpdateKey stays the same.
            val updateAdapter =
                remember(onUpdateKey) {
                    { updatedPlacement: VirtualKey ->
                        onUpdateKey(updatedPlacement)
                    }
                }

            GameVirtualInputLayer(
                keys = virtualKeys,
                layoutPlacements = resolvedVirtualKeys,
                isEditable = isEditable,
                opacity = visualAlpha,
                isVibrationEnabled = vibrationEnabled,
                toggleHoldResetVersion = toggleHoldResetVersion,
                releaseAllVersion = releaseAllVersion,
                rightJoystickSensitivity = rightSensitivity,
                enableInvisibleRightJoystickCapture = invisibleRightJoystickCaptureEnabled,
                onKeyUpdate = updateAdapter,
                onSelectKey = onSelectKey,
                onDragStart = onDragStart,
                onDragEnd = onDragEnd,
                onDropToRoulette = onDropToRoulette,
                activeRouletteCenter = activeRouletteCenter,
                onInputEvent = onInputEvent,
                displayScale = displayScale,
                layoutWidthPx = layoutWidthPx,
                layoutHeightPx = layoutHeightPx,
                invalidAreaWidthPercent = invalidAreaWidthPercent,
                centerXOffsetPercent = centerXOffsetPercent,
                avoidVirtualKeyOverlaps = avoidVirtualKeyOverlaps,
            )
        }

    }
}

/**
 * Mouse, relative mouse and touchpad sources all count as a physical mouse. Each mask must be
 * fully contained in the source bits.
 */
private fun Int.isPhysicalMouseSource(): Boolean =
    hasSource(InputDevice.SOURCE_MOUSE) ||
        hasSource(InputDevice.SOURCE_MOUSE_RELATIVE) ||
        hasSource(InputDevice.SOURCE_TOUCHPAD)

/**
 * Combines the event source with the device's full source set, or 0 when the device is null.
 */
private fun isFromGamepadMotionSource(event: MotionEvent): Boolean =
    isGamepadLikeSource(source = event.source, additionalSource = event.device?.sources ?: 0)

/**
 * Like the motion variant, but also passes the key code to the shared gamepad classification.
 */
internal fun isFromGamepadLikeSource(event: AndroidKeyEvent): Boolean =
    isGamepadLikeSource(
        source = event.source,
        additionalSource = event.device?.sources ?: 0,
        keyCode = event.keyCode,
    )

private fun isPointerCaptureActive(view: View): Boolean = view.hasPointerCapture()

internal fun releasePointerCaptureIfActive(view: View) {
    if (view.hasPointerCapture()) {
        view.releasePointerCapture()
    }
}

/**
 * Uses the relative axis when it is non-zero. Otherwise it falls back to event.x or event.y, which
 * for captured pointer events carry the movement. A true zero axis therefore also reads the
 * fallback.
 */
private fun resolveRelativeAxisValue(
    event: MotionEvent,
    axis: Int,
    fallback: Float,
): Float = event.getAxisValue(axis).takeIf { it != 0f } ?: fallback

/**
 * Reads an axis, substituting the compatible axis when the device lacks the requested one, and
 * zeroes values inside the device's flat zone. For example, with flat 0.1, a value of 0.05 gives
 * 0, exactly 0.1 gives 0 and -0.3 stays -0.3.
 */
internal fun getCenteredCompatibleAxisValue(
    event: MotionEvent,
    axis: Int,
    compatibleAxis: Int? = null,
    defaultFlat: Float = 0.1f,
): Float {
    val resolvedAxis = resolveCompatibleAxis(event, axis, compatibleAxis)
    val value = event.getAxisValue(resolvedAxis)
    val flat = getAxisFlatOrDefault(event, resolvedAxis, defaultFlat)
    return if (abs(value) > flat) value else 0f
}

/**
 * Keeps the requested axis when the device reports it. Otherwise it uses the compatible axis only
 * if the device reports that one, and falls back to the requested axis otherwise. A null device
 * keeps the requested axis.
 */
internal fun resolveCompatibleAxis(
    event: MotionEvent,
    axis: Int,
    compatibleAxis: Int?,
): Int {
    val device = event.device ?: return axis
    if (device.supportsAxis(axis, event.source)) {
        return axis
    }
    return compatibleAxis
        ?.takeIf { compatible -> device.supportsAxis(compatible, event.source) }
        ?: axis
}

/**
 * Prefers the motion range for this axis and source, then the range for the axis on any source,
 * then the default.
 */
internal fun getAxisFlatOrDefault(
    event: MotionEvent,
    axis: Int,
    default: Float = 0.1f,
): Float {
    val range = event.device?.getMotionRange(axis, event.source)
    if (range != null) {
        return range.flat
    }

    return event.device?.getMotionRange(axis)?.flat ?: default
}

/**
 * Counts an axis as supported if any motion range exists for it, with or without the source.
 */
private fun android.view.InputDevice.supportsAxis(
    axis: Int,
    source: Int,
): Boolean = getMotionRange(axis, source) != null || getMotionRange(axis) != null

/**
 * A device is tracked for change notifications when it is a physical keyboard or a physical mouse.
 */
internal fun isTrackedExternalKeyboardMouseDevice(device: InputDevice): Boolean =
    isPhysicalKeyboard(device) || isPhysicalMouse(device)

/**
 * Requires every bit of the mask to be set. For example, source 0b0010 against mask 0b1010 gives
 * false.
 */
private fun Int.hasSource(mask: Int): Boolean = (this and mask) == mask

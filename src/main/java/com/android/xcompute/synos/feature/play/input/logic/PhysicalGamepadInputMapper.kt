/*
 * Translates physical gamepad key and motion events into GameInputEvent key presses and joystick
 * moves that carry JS key codes. It also builds the release events that clear held input. Key
 * events are forwarded on down and up once a JS code is found. Motion events compare sticks,
 * analog triggers and HAT axes against a mutable PhysicalGamepadDispatchState and send only
 * changes, writing each new value into that state before the callback runs. The reset builder
 * reads a snapshot of the same held flags and axes and must use the same key and JS codes as the
 * motion path.
 */
package com.android.xcompute.synos.feature.play.input.logic

import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent

import com.android.xcompute.synos.core.model.input.GameInputEvent
import com.android.xcompute.synos.core.webrtc.protocol.KeyEventMapper
import com.android.xcompute.synos.feature.play.input.ui.PhysicalGamepadDispatchState
import com.android.xcompute.synos.feature.play.input.ui.getAxisFlatOrDefault
import com.android.xcompute.synos.feature.play.input.ui.getCenteredCompatibleAxisValue
import com.android.xcompute.synos.feature.play.input.ui.isFromGamepadLikeSource
import com.android.xcompute.synos.feature.play.input.ui.resolveCompatibleAxis
import com.android.xcompute.synos.feature.play.input.ui.shouldIgnoreAnalogTriggerKeyEvent
import com.android.xcompute.synos.feature.play.input.ui.shouldIgnoreRepeatedGamepadDown
import com.android.xcompute.synos.feature.play.input.ui.toGamepadDpadJsKeyCode
import kotlin.math.abs
import timber.log.Timber

/**
 * Android button key codes that count as gamepad input even when the source bits do not say so.
 * D-pad key codes are not in this set.
 */
private val RECOGNIZED_GAMEPAD_BUTTONS: Set<Int> =
    setOf(
        KeyEvent.KEYCODE_BUTTON_A,
        KeyEvent.KEYCODE_BUTTON_B,
        KeyEvent.KEYCODE_BUTTON_C,
        KeyEvent.KEYCODE_BUTTON_X,
        KeyEvent.KEYCODE_BUTTON_Y,
        KeyEvent.KEYCODE_BUTTON_Z,
        KeyEvent.KEYCODE_BUTTON_L1,
        KeyEvent.KEYCODE_BUTTON_R1,
        KeyEvent.KEYCODE_BUTTON_L2,
        KeyEvent.KEYCODE_BUTTON_R2,
        KeyEvent.KEYCODE_BUTTON_THUMBL,
        KeyEvent.KEYCODE_BUTTON_THUMBR,
        KeyEvent.KEYCODE_BUTTON_START,
        KeyEvent.KEYCODE_BUTTON_SELECT,
        KeyEvent.KEYCODE_BUTTON_MODE,
        KeyEvent.KEYCODE_BUTTON_1,
        KeyEvent.KEYCODE_BUTTON_2,
        KeyEvent.KEYCODE_BUTTON_3,
        KeyEvent.KEYCODE_BUTTON_4,
        KeyEvent.KEYCODE_BUTTON_5,
        KeyEvent.KEYCODE_BUTTON_6,
        KeyEvent.KEYCODE_BUTTON_7,
        KeyEvent.KEYCODE_BUTTON_8,
        KeyEvent.KEYCODE_BUTTON_9,
        KeyEvent.KEYCODE_BUTTON_10,
        KeyEvent.KEYCODE_BUTTON_11,
        KeyEvent.KEYCODE_BUTTON_12,
        KeyEvent.KEYCODE_BUTTON_13,
        KeyEvent.KEYCODE_BUTTON_14,
        KeyEvent.KEYCODE_BUTTON_15,
        KeyEvent.KEYCODE_BUTTON_16,
    )

/**
 * True if the ORed source bits include gamepad, joystick or D-pad, or if a given key code is in
 * the button set. For example, a KEYCODE_BUTTON_A event from a keyboard-only source still returns
 * true.
 */
internal fun isGamepadLikeSource(source: Int, additionalSource: Int = 0, keyCode: Int? = null): Boolean =
    hasGamepadSource(source or additionalSource) ||
        (keyCode != null && isRecognizedGamepadButton(keyCode))

/**
 * Only gamepad events are filtered. The key code is mapped to its JS code and matched against 206
 * and 207, the codes this file sends for L2 and R2, so an L2 or R2 key event is ignored exactly
 * when the matching synthesized flag is set.
 */
internal fun shouldIgnoreAnalogTriggerGamepadKeyEvent(
    keyCode: Int,
    isGamepadEvent: Boolean,
    synthesizedLeftTrigger: Boolean,
    synthesizedRightTrigger: Boolean,
): Boolean {
    if (!isGamepadEvent) return false
    return when (KeyEventMapper.mapAndroidGamepadToJs(keyCode)) {
        206 -> synthesizedLeftTrigger
        207 -> synthesizedRightTrigger
        else -> false
    }
}

/**
 * Releases everything the snapshot marks as held, using the motion path's codes (206 and 207 equal
 * 0xCE and 0xCF; 212 to 215 equal 0xD4 to 0xD7). The order is triggers, then D-pad up, down, left
 * and right, then the joystick. An idle snapshot yields an empty list.
 */
internal fun buildPhysicalGamepadResetEvents(state: PhysicalGamepadStateSnapshot): List<GameInputEvent> =
    buildList {
        if (state.leftTriggerDown) {
            add(
                GameInputEvent.KeyPress(
                    keyCode = KeyEvent.KEYCODE_BUTTON_L2,
                    isPressed = false,
                    jsCode = 206,
                    fromPhysicalGamepad = true,
                ),
            )
        }
        if (state.rightTriggerDown) {
            add(
                GameInputEvent.KeyPress(
                    keyCode = KeyEvent.KEYCODE_BUTTON_R2,
                    isPressed = false,
                    jsCode = 207,
                    fromPhysicalGamepad = true,
                ),
            )
        }
        if (state.dpadUpDown) {
            add(
                GameInputEvent.KeyPress(
                    keyCode = KeyEvent.KEYCODE_DPAD_UP,
                    isPressed = false,
                    jsCode = 212,
                    fromPhysicalGamepad = true,
                ),
            )
        }
        if (state.dpadDownDown) {
            add(
                GameInputEvent.KeyPress(
                    keyCode = KeyEvent.KEYCODE_DPAD_DOWN,
                    isPressed = false,
                    jsCode = 213,
                    fromPhysicalGamepad = true,
                ),
            )
        }
        if (state.dpadLeftDown) {
            add(
                GameInputEvent.KeyPress(
                    keyCode = KeyEvent.KEYCODE_DPAD_LEFT,
                    isPressed = false,
                    jsCode = 214,
                    fromPhysicalGamepad = true,
                ),
            )
        }
        if (state.dpadRightDown) {
            add(
                GameInputEvent.KeyPress(
                    keyCode = KeyEvent.KEYCODE_DPAD_RIGHT,
                    isPressed = false,
                    jsCode = 215,
                    fromPhysicalGamepad = true,
                ),
            )
        }
        // This is an exact float comparison, so a stick stored at 0.003 still gets one centered
        // JoystickMove.
        if (state.leftX != 0f || state.leftY != 0f || state.rightX != 0f || state.rightY != 0f) {
            add(GameInputEvent.JoystickMove(0f, 0f, 0f, 0f, fromPhysicalGamepad = true))
        }
    }

/**
 * A null device gives false. Otherwise the result is true if any axis has a motion range for the
 * given source or for the device as a whole. Passing no axes gives false.
 */
internal fun InputDevice?.supportsAnyGamepadAxis(source: Int, vararg axes: Int): Boolean {
    if (this == null) return false
    return axes.any { axis ->
        getMotionRange(axis, source) != null || getMotionRange(axis) != null
    }
}

/**
 * Each mask must be fully present in the bits; see hasSource.
 */
private fun hasGamepadSource(source: Int): Boolean =
    hasSource(source, InputDevice.SOURCE_GAMEPAD) ||
        hasSource(source, InputDevice.SOURCE_JOYSTICK) ||
        hasSource(source, InputDevice.SOURCE_DPAD)

private fun isRecognizedGamepadButton(keyCode: Int): Boolean = keyCode in RECOGNIZED_GAMEPAD_BUTTONS

/**
 * Infix calls bind tighter than ==, so this is (source and mask) == mask. It is true only when
 * every bit of mask is set.
 */
private fun hasSource(
    source: Int,
    mask: Int,
): Boolean = source and mask == mask

/**
 * Pad keys: the input layer maps them itself while gamepad routing is off and leaves them to the
 * host activity, which calls this, while it is on. True when the key is consumed.
 */
internal fun dispatchPhysicalGamepadKeyEvent(keyEvent: KeyEvent, onInputEvent: (GameInputEvent) -> Unit): Boolean {
    // Ignored trigger and repeated-down events return true, so they are consumed, yet nothing is
    // sent.
    if (
        shouldIgnoreAnalogTriggerKeyEvent(keyEvent) ||
        shouldIgnoreRepeatedGamepadDown(keyEvent)
    ) {
        return true
    }
    // Only gamepad-like events are mapped. The D-pad conversion is tried first, with the generic
    // button mapping as fallback.
    val mappedGamepadKeyCode =
        if (isFromGamepadLikeSource(keyEvent)) {
            keyEvent.toGamepadDpadJsKeyCode() ?: KeyEventMapper.mapAndroidGamepadToJs(keyEvent.keyCode)
        } else {
            null
        }
    if (mappedGamepadKeyCode != null) {
        // Other actions are still consumed when mapped but send nothing. ACTION_DOWN maps to
        // pressed = true and ACTION_UP to false.
        if (keyEvent.action == KeyEvent.ACTION_DOWN || keyEvent.action == KeyEvent.ACTION_UP) {
            onInputEvent(
                GameInputEvent.KeyPress(
                    keyCode = keyEvent.keyCode,
                    isPressed = keyEvent.action == KeyEvent.ACTION_DOWN,
                    jsCode = mappedGamepadKeyCode,
                    fromPhysicalGamepad = true,
                ),
            )
        }
        return true
    }
    // Unmapped or non-gamepad keys return false, so the host can handle them.
    return false
}

/**
 * Pad sticks, analog triggers and the HAT D-pad, for the host activity while gamepad routing is
 * on. Only changes are sent; [physicalGamepadDispatchState] keeps what is held.
 */
internal fun dispatchPhysicalGamepadMotionEvent(
    event: MotionEvent,
    physicalGamepadDispatchState: PhysicalGamepadDispatchState,
    onInputEvent: (GameInputEvent) -> Unit,
): Boolean {
    // Only ACTION_MOVE from a gamepad-like event source or device source is handled. Everything
    // else returns false and leaves the state untouched.
    if (!isGamepadLikeSource(event.source, event.device?.sources ?: 0) || event.action != MotionEvent.ACTION_MOVE) {
        return false
    }
    // 横向轴
    val lx = getCenteredCompatibleAxisValue(event, MotionEvent.AXIS_X, null)

    // 纵向轴
    val ly = getCenteredCompatibleAxisValue(event, MotionEvent.AXIS_Y, null)
    // The right stick reads Z with RX passed as the compatible axis, and RZ with RY below; the
    // left stick passes no alternative.
    val rx = getCenteredCompatibleAxisValue(
        event = event,
        axis = MotionEvent.AXIS_Z,
        compatibleAxis = MotionEvent.AXIS_RX,
    )
    val ry = getCenteredCompatibleAxisValue(
        event = event,
        axis = MotionEvent.AXIS_RZ,
        compatibleAxis = MotionEvent.AXIS_RY,
    )

    // 模拟量扳机（LT/RT）
    val ltAxis = resolveCompatibleAxis(event, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_BRAKE)
    // Each trigger reads the axis that resolveCompatibleAxis picks from its pair: LTRIGGER or
    // BRAKE above, RTRIGGER or GAS here.
    val rtAxis = resolveCompatibleAxis(event, MotionEvent.AXIS_RTRIGGER, MotionEvent.AXIS_GAS)
    val ltRaw = event.getAxisValue(ltAxis)
    val rtRaw = event.getAxisValue(rtAxis)
    val ltSum = ltRaw
    val rtSum = rtRaw
    // A trigger counts as down only when strictly above the flat value. With flat 0.1, a raw 0.1
    // stays up and a raw 0.15 goes down.
    val ltFlat = getAxisFlatOrDefault(event, ltAxis)
    val rtFlat = getAxisFlatOrDefault(event, rtAxis)
    // 模拟量扳机的按下阈值
    val isLtDown = ltSum > ltFlat
    val isRtDown = rtSum > rtFlat

    // Neutral means exactly zero on all four axes.
    val joystickNeutral =
        lx == 0f &&
            ly == 0f &&
            rx == 0f &&
            ry == 0f
    val joystickStateNeutral =
        physicalGamepadDispatchState.leftX == 0f &&
            physicalGamepadDispatchState.leftY == 0f &&
            physicalGamepadDispatchState.rightX == 0f &&
            physicalGamepadDispatchState.rightY == 0f
    // This forces one event when the sticks return to exact zero from a nonzero stored value. For
    // example, stored lx 0.005 and new lx 0 differ by less than 0.01, but the reset is still sent.
    val sendResetAfterJoystickTravel = joystickNeutral && !joystickStateNeutral
    // Otherwise a move is sent only when some axis moved more than 0.01 from the last sent value.
    // Smaller changes leave the stored values alone, so slow drift accumulates until it crosses
    // 0.01.
    val shouldDispatchJoystick =
        sendResetAfterJoystickTravel ||
            abs(lx - physicalGamepadDispatchState.leftX) > 0.01f ||
            abs(ly - physicalGamepadDispatchState.leftY) > 0.01f ||
            abs(rx - physicalGamepadDispatchState.rightX) > 0.01f ||
            abs(ry - physicalGamepadDispatchState.rightY) > 0.01f
    // All four axes are stored together, so the next comparison is against exactly what was sent.
    if (shouldDispatchJoystick) {
        physicalGamepadDispatchState.leftX = lx
        physicalGamepadDispatchState.leftY = ly
        physicalGamepadDispatchState.rightX = rx
        physicalGamepadDispatchState.rightY = ry
        Timber.tag("zed-test").i("Joystick Move: lx is $lx, ly is $ly, rx is $rx, ry is $ry")
        onInputEvent(
            GameInputEvent.JoystickMove(lx, ly, rx, ry, true),
        )
    }
    // 处理 LT（JS 键码 0xCE）
    if (isLtDown != physicalGamepadDispatchState.leftTriggerDown) {
        // Edge-triggered: one press or release is sent each time the flat threshold is crossed,
        // and holding the trigger sends nothing more.
        physicalGamepadDispatchState.leftTriggerDown = isLtDown
        Timber.tag("zed-test").i("LT Trigger: $ltSum, isDown: $isLtDown")
        // 下发 JS 键码
        onInputEvent(
            GameInputEvent.KeyPress(
                keyCode = KeyEvent.KEYCODE_BUTTON_L2,
                isPressed = isLtDown,
                jsCode = 0xCE,
                fromPhysicalGamepad = true,
            ),
        )
    }

    // 处理 RT（JS 键码 0xCF）
    if (isRtDown != physicalGamepadDispatchState.rightTriggerDown) {
        physicalGamepadDispatchState.rightTriggerDown = isRtDown
        Timber.tag("zed-test").i("RT Trigger: $rtSum, isDown: $isRtDown")
        // 下发 JS 键码
        onInputEvent(
            GameInputEvent.KeyPress(
                keyCode = KeyEvent.KEYCODE_BUTTON_R2,
                isPressed = isRtDown,
                jsCode = 0xCF,
                fromPhysicalGamepad = true,
            ),
        )
    }
    // 假设数字十字键硬件种类使用轴采集输入值
    // 获取设备宣称硬件支持的 HAT 轴实时数值，兼容解析不同硬件适配
    val hatX =
        getCenteredCompatibleAxisValue(
            event = event,
            axis = MotionEvent.AXIS_HAT_X,
            compatibleAxis = null,
        )

    // HAT axes are compared with exact zero, so any nonzero value counts as pressed. A diagonal
    // such as hatX 1 with hatY -1 holds both right and up.
    val hatY =
        getCenteredCompatibleAxisValue(
            event = event,
            axis = MotionEvent.AXIS_HAT_Y,
            compatibleAxis = null,
        )

    // 解析当前X/Y轴向是否越过中位
    val isUpDown = hatY < 0f       // Y轴小于零代表十字键向上拨动
    val isDownDown = hatY > 0f         // Y轴大于零代表十字键向下拨动
    val isLeftDown = hatX < 0f       // X轴小于零代表十字键向左拨动
    val isRightDown = hatX > 0f         // X轴大于零代表十字键向右拨动

    // 检测上拨键状态变化并分发 JS 协议键码 0xD4
    if (isUpDown != physicalGamepadDispatchState.dpadUpDown) {
        // Directions are tracked separately and checked in up, down, left, right order. Going from
        // up straight to down in one event sends the up release before the down press.
        physicalGamepadDispatchState.dpadUpDown = isUpDown
        if (isUpDown) Timber.tag("zed-test").i("D-Pad UP")
        onInputEvent(
            GameInputEvent.KeyPress(
                keyCode = KeyEvent.KEYCODE_DPAD_UP,
                isPressed = isUpDown,
                jsCode = 0xD4,
                fromPhysicalGamepad = true,
            ),
        )
    }

    // 检测下拨键状态变化并分发 JS 协议键码 0xD5
    if (isDownDown != physicalGamepadDispatchState.dpadDownDown) {
        physicalGamepadDispatchState.dpadDownDown = isDownDown
        if (isDownDown) Timber.tag("zed-test").i("D-Pad DOWN")
        onInputEvent(
            GameInputEvent.KeyPress(
                keyCode = KeyEvent.KEYCODE_DPAD_DOWN,
                isPressed = isDownDown,
                jsCode = 0xD5,
                fromPhysicalGamepad = true,
            ),
        )
    }

    // 检测左拨键状态变化并分发 JS 协议键码 0xD6
    if (isLeftDown != physicalGamepadDispatchState.dpadLeftDown) {
        physicalGamepadDispatchState.dpadLeftDown = isLeftDown
        if (isLeftDown) Timber.tag("zed-test").i("D-Pad LEFT")
        onInputEvent(
            GameInputEvent.KeyPress(
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT,
                isPressed = isLeftDown,
                jsCode = 0xD6,
                fromPhysicalGamepad = true,
            ),
        )
    }

    // 检测右拨键状态变化并分发 JS 协议键码 0xD7
    if (isRightDown != physicalGamepadDispatchState.dpadRightDown) {
        physicalGamepadDispatchState.dpadRightDown = isRightDown
        if (isRightDown) Timber.tag("zed-test").i("D-Pad RIGHT")
        onInputEvent(
            GameInputEvent.KeyPress(
                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT,
                isPressed = isRightDown,
                jsCode = 0xD7,
                fromPhysicalGamepad = true,
            ),
        )
    }
    // Returns true for every handled move event, even when nothing changed and nothing was sent.
    return true
}

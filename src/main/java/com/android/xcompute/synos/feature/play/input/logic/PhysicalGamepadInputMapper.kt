package com.android.xcompute.synos.feature.play.input.logic

import android.view.InputDevice
import android.view.KeyEvent

import com.android.xcompute.synos.core.model.input.GameInputEvent
import com.android.xcompute.synos.core.webrtc.protocol.KeyEventMapper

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
 * A known button keyCode counts even when the device reports no gamepad source bits.
 */
internal fun isGamepadLikeSource(source: Int, additionalSource: Int = 0, keyCode: Int? = null): Boolean =
    hasGamepadSource(source or additionalSource) ||
        (keyCode != null && isRecognizedGamepadButton(keyCode))

/**
 * Non-gamepad events are never ignored. A trigger key is dropped only while that trigger is
 * already synthesized, so it is not sent twice.
 */
internal fun shouldIgnoreAnalogTriggerGamepadKeyEvent(
    keyCode: Int,
    isGamepadEvent: Boolean,
    synthesizedLeftTrigger: Boolean,
    synthesizedRightTrigger: Boolean,
): Boolean {
    if (!isGamepadEvent) return false
    // 206 and 207 are the same jsCodes the reset events use for L2 and R2.
    return when (KeyEventMapper.mapAndroidGamepadToJs(keyCode)) {
        206 -> synthesizedLeftTrigger
        207 -> synthesizedRightTrigger
        else -> false
    }
}

/**
 * Releases only what the snapshot marks as down, so an idle snapshot gives an empty list. Order:
 * triggers, then d-pad, then a single joystick recentre.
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
        // One move zeroes all four axes if any axis is off centre.
        if (state.leftX != 0f || state.leftY != 0f || state.rightX != 0f || state.rightY != 0f) {
            add(GameInputEvent.JoystickMove(0f, 0f, 0f, 0f, fromPhysicalGamepad = true))
        }
    }

/**
 * A null device returns false, and so does an empty axes list. The range for the given source is
 * tried first, then any source.
 */
internal fun InputDevice?.supportsAnyGamepadAxis(source: Int, vararg axes: Int): Boolean {
    if (this == null) return false
    return axes.any { axis ->
        getMotionRange(axis, source) != null || getMotionRange(axis) != null
    }
}

private fun hasGamepadSource(source: Int): Boolean =
    hasSource(source, InputDevice.SOURCE_GAMEPAD) ||
        hasSource(source, InputDevice.SOURCE_JOYSTICK) ||
        hasSource(source, InputDevice.SOURCE_DPAD)

private fun isRecognizedGamepadButton(keyCode: Int): Boolean = keyCode in RECOGNIZED_GAMEPAD_BUTTONS

/**
 * Every bit of mask must be set; a partial overlap returns false.
 */
private fun hasSource(
    source: Int,
    mask: Int,
): Boolean = source and mask == mask

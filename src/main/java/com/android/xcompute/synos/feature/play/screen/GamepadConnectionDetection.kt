/*
 * Decides whether a real external gamepad, keyboard or mouse is attached to the Android device.
 * getConnectedPhysicalInputDevices walks every current input device id, passes each device to the
 * three isPhysical* checks, and ORs the results into one ConnectedPhysicalInputDevices value. Each
 * isPhysical* function reads the device's sources bitmask, external and virtual flags, key support
 * and axis support, then hands these plain values to a shouldTreatAs* rule that depends only on
 * its arguments. Every rule rejects a device at once if it is not external or if it is virtual.
 * Nothing is cached, so each call queries the system again.
 */
package com.android.xcompute.synos.feature.play.screen

import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent

/**
 * A device counts as having gamepad buttons when it reports any single one of these key codes, not
 * all of them.
 */
private val GAMEPAD_BUTTON_KEY_CODES = intArrayOf(
    KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B,
    KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y,
    KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1,
    KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_R2,
    KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_START,
    KeyEvent.KEYCODE_BUTTON_MODE, KeyEvent.KEYCODE_BUTTON_THUMBL,
    KeyEvent.KEYCODE_BUTTON_THUMBR, KeyEvent.KEYCODE_BUTTON_C,
    KeyEvent.KEYCODE_BUTTON_Z,
    KeyEvent.KEYCODE_BUTTON_1, KeyEvent.KEYCODE_BUTTON_2,
    KeyEvent.KEYCODE_BUTTON_3, KeyEvent.KEYCODE_BUTTON_4,
    KeyEvent.KEYCODE_BUTTON_5, KeyEvent.KEYCODE_BUTTON_6,
    KeyEvent.KEYCODE_BUTTON_7, KeyEvent.KEYCODE_BUTTON_8,
    KeyEvent.KEYCODE_BUTTON_9, KeyEvent.KEYCODE_BUTTON_10,
    KeyEvent.KEYCODE_BUTTON_11, KeyEvent.KEYCODE_BUTTON_12,
    KeyEvent.KEYCODE_BUTTON_13, KeyEvent.KEYCODE_BUTTON_14,
    KeyEvent.KEYCODE_BUTTON_15, KeyEvent.KEYCODE_BUTTON_16,
)

/**
 * AXIS_X and AXIS_Y also appear in MOUSE_AXES, so a mouse can pass this axis test. For that reason
 * the gamepad rule never accepts axes on their own.
 */
private val GAMEPAD_AXES = intArrayOf(
    MotionEvent.AXIS_X,
    MotionEvent.AXIS_Y,
    MotionEvent.AXIS_HAT_X,
    MotionEvent.AXIS_HAT_Y,
    MotionEvent.AXIS_Z,
    MotionEvent.AXIS_RZ,
    MotionEvent.AXIS_RX,
    MotionEvent.AXIS_RY,
    MotionEvent.AXIS_LTRIGGER,
    MotionEvent.AXIS_RTRIGGER,
    MotionEvent.AXIS_BRAKE,
    MotionEvent.AXIS_GAS,
)

private val MOUSE_AXES = intArrayOf(
    MotionEvent.AXIS_X,
    MotionEvent.AXIS_Y,
    MotionEvent.AXIS_RELATIVE_X,
    MotionEvent.AXIS_RELATIVE_Y,
    MotionEvent.AXIS_VSCROLL,
    MotionEvent.AXIS_HSCROLL,
)

fun hasConnectedPhysicalGamepad(): Boolean {
    return getConnectedPhysicalInputDevices().hasGamepad
}

/**
 * A device id can disappear before getDevice runs, which gives null; the isPhysical* checks return
 * false for null. Because of the short-circuit OR, once a flag is true the matching check is
 * skipped for the remaining devices.
 */
fun getConnectedPhysicalInputDevices(): ConnectedPhysicalInputDevices {
    var hasGamepad = false
    var hasKeyboard = false
    var hasMouse = false

    InputDevice.getDeviceIds().forEach { deviceId ->
        val device = InputDevice.getDevice(deviceId)
        hasGamepad = hasGamepad || isPhysicalGamepad(device)
        hasKeyboard = hasKeyboard || isPhysicalKeyboard(device)
        hasMouse = hasMouse || isPhysicalMouse(device)
    }

    return ConnectedPhysicalInputDevices(
        hasGamepad,
        hasKeyboard,
        hasMouse,
    )
}

fun isPhysicalGamepad(device: InputDevice?): Boolean {
    if (device == null) return false

    return shouldTreatAsPhysicalGamepad(
        sources = device.sources,
        isExternal = device.isExternal,
        isVirtual = device.isVirtual,
        hasButtons = hasPhysicalGamepadButtons(device),
        hasAxes = hasPhysicalGamepadAxes(device),
    )
}

fun isPhysicalKeyboard(device: InputDevice?): Boolean {
    if (device == null) return false

    return shouldTreatAsPhysicalKeyboard(
        sources = device.sources,
        keyboardType = device.keyboardType,
        isExternal = device.isExternal,
        isVirtual = device.isVirtual,
    )
}

fun isPhysicalMouse(device: InputDevice?): Boolean {
    if (device == null) return false

    return shouldTreatAsPhysicalMouse(
        sources = device.sources,
        isExternal = device.isExternal,
        isVirtual = device.isVirtual,
        hasAxes = hasPhysicalMouseAxes(device),
    )
}

/**
 * hasKeys returns one Boolean per requested key code in the same order, and any() reduces that
 * array to true if at least one entry is true.
 */
private fun hasPhysicalGamepadButtons(device: InputDevice): Boolean {
    return device
        .hasKeys(*GAMEPAD_BUTTON_KEY_CODES)
        .any { it }
}

private fun hasPhysicalGamepadAxes(device: InputDevice): Boolean {
    return GAMEPAD_AXES.any { axis -> device.supportsAxis(axis) }
}

private fun hasPhysicalMouseAxes(device: InputDevice): Boolean {
    return MOUSE_AXES.any { axis -> device.supportsAxis(axis) }
}

/**
 * First looks for a motion range under the device's own sources value, then without a source. A
 * non-null result from either lookup counts as support.
 */
private fun InputDevice.supportsAxis(axis: Int): Boolean {
    return getMotionRange(axis, sources) != null || getMotionRange(axis) != null
}

/**
 * Worked cases for an external, non-virtual device: sources include JOYSTICK, with buttons but no
 * axes, gives true; no gamepad source, with both buttons and axes, gives true; no gamepad source
 * and axes only gives false.
 */
fun shouldTreatAsPhysicalGamepad(
    sources: Int,
    isExternal: Boolean,
    isVirtual: Boolean,
    hasButtons: Boolean,
    hasAxes: Boolean,
): Boolean {
    if (!isExternal || isVirtual) return false

    // Each test masks the whole constant and compares it with that constant, so a source whose
    // value holds several bits matches only when all of those bits are set.
    val hasExplicitGamepadSource =
        sources and InputDevice.SOURCE_GAMEPAD == InputDevice.SOURCE_GAMEPAD ||
            sources and InputDevice.SOURCE_DPAD == InputDevice.SOURCE_DPAD ||
            sources and InputDevice.SOURCE_JOYSTICK == InputDevice.SOURCE_JOYSTICK

    return (hasExplicitGamepadSource && (hasButtons || hasAxes)) || (hasButtons && hasAxes)
}

fun shouldTreatAsPhysicalKeyboard(
    sources: Int,
    keyboardType: Int,
    isExternal: Boolean,
    isVirtual: Boolean,
): Boolean {
    if (!isExternal || isVirtual) return false

    // Any keyboard type other than NONE passes, including non-alphabetic ones.
    return sources and InputDevice.SOURCE_KEYBOARD == InputDevice.SOURCE_KEYBOARD &&
        keyboardType != InputDevice.KEYBOARD_TYPE_NONE
}

fun shouldTreatAsPhysicalMouse(
    sources: Int,
    isExternal: Boolean,
    isVirtual: Boolean,
    hasAxes: Boolean,
): Boolean {
    if (!isExternal || isVirtual) return false

    // Either an absolute or a relative mouse source qualifies, but the device must also support at
    // least one axis from MOUSE_AXES.
    val hasMouseSource =
        sources and InputDevice.SOURCE_MOUSE == InputDevice.SOURCE_MOUSE ||
            sources and InputDevice.SOURCE_MOUSE_RELATIVE == InputDevice.SOURCE_MOUSE_RELATIVE

    return hasMouseSource && hasAxes
}

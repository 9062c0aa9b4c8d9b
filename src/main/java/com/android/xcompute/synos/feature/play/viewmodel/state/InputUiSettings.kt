/*
 * Holds input preferences as one immutable value, and every field has a default.
 */
package com.android.xcompute.synos.feature.play.viewmodel.state

import com.android.xcompute.synos.core.model.input.MouseMode

/**
 * Calling InputUiSettings() with no arguments gives 50f sensitivity and opacity, touch mouse mode,
 * and 100f right joystick sensitivity.
 */
data class InputUiSettings(
    val mouseSensitivity: Float = 50f,
    val btnOpacity: Float = 50f,
    val mouseMode: MouseMode = MouseMode.Touch,
    val isVibrationEnabled: Boolean = true,
    val isTextKeyBoardEnabled: Boolean = true,
    val isHideGameBtn: Boolean = false,
    val rightJoystickSensitivity: Float = 100f,
)

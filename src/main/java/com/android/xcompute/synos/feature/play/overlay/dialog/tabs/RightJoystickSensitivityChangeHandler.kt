/*
 * Callback that writes each new right joystick sensitivity value into the Compose float state it
 * wraps, without touching settings.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.tabs

import androidx.compose.runtime.MutableFloatState

internal class RightJoystickSensitivityChangeHandler(
    private val rightJoystickSensitivityState: MutableFloatState,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        rightJoystickSensitivityState.floatValue = value
    }
}

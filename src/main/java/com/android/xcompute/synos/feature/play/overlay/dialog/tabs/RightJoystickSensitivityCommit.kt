/*
 * Copies the edited right joystick sensitivity from float state into a new settings value and
 * hands it to onUpdateSettings, skipping values that are effectively unchanged.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.tabs

import androidx.compose.runtime.MutableFloatState

import com.android.xcompute.synos.feature.play.viewmodel.state.InputUiSettings

import kotlin.math.abs

internal class RightJoystickSensitivityCommit(
    private val settings: InputUiSettings,
    private val onUpdateSettings: (InputUiSettings) -> Unit,
    private val rightJoystickSensitivityState: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        // Only a difference above 0.001 triggers an update: 0.75 against stored 0.7 differs by
        // 0.05 and is sent, while 0.7008 is not.
        if (abs(rightJoystickSensitivityState.floatValue - settings.rightJoystickSensitivity) > 0.001f) {
            onUpdateSettings(
                settings.copy(
                    rightJoystickSensitivity = rightJoystickSensitivityState.floatValue,
                ),
            )
        }
    }
}

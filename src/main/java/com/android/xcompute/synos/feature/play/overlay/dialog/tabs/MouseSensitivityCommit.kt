/*
 * Pushes the edited mouse sensitivity held in float state into settings, sending a copy through
 * onUpdateSettings only when the value really changed.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.tabs

import androidx.compose.runtime.MutableFloatState

import com.android.xcompute.synos.feature.play.viewmodel.state.InputUiSettings

import kotlin.math.abs

internal class MouseSensitivityCommit(
    private val settings: InputUiSettings,
    private val onUpdateSettings: (InputUiSettings) -> Unit,
    private val mouseSensitivityState: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        // A difference of 0.001 or less counts as unchanged, so state 1.0005 against stored 1.0
        // sends nothing.
        if (abs(mouseSensitivityState.floatValue - settings.mouseSensitivity) > 0.001f) {
            onUpdateSettings(settings.copy(mouseSensitivity = mouseSensitivityState.floatValue))
        }
    }
}

package com.android.xcompute.synos.feature.play.input.ui

import android.view.KeyEvent
import androidx.compose.runtime.State
import com.android.xcompute.synos.core.model.input.InputControlFamily
import com.android.xcompute.synos.core.model.input.InputEvent
import com.android.xcompute.synos.feature.play.input.logic.PhysicalKeyboardComposeState

private class SystemKeyboardNativeKeyHandler(
    private val controlFamily: InputControlFamily,
    private val hasPhysicalGamepadConnected: Boolean,
    private val currentOnInputEvent: State<(InputEvent) -> Unit>,
    private val currentKeyboardComposeState: State<PhysicalKeyboardComposeState>,
    private val currentOnKeyboardComposeStateChange: State<(PhysicalKeyboardComposeState) -> Unit>
) : (KeyEvent) -> Boolean {
    /**
     * Callbacks and compose state are read from State on every key event, so the latest values
     * apply. controlFamily and the gamepad flag stay fixed from construction, and suppressCompose is
     * always true.
     */
    override fun invoke(event: KeyEvent): Boolean {
        return dispatchNativeKeyEvent(
            keyEvent = event,
            onInputEvent = currentOnInputEvent.value,
            controlFamily = controlFamily,
            hasPhysicalGamepadConnected = hasPhysicalGamepadConnected,
            suppressCompose = true,
            keyboardComposeState = currentKeyboardComposeState.value,
            onKeyboardComposeStateChange = currentOnKeyboardComposeStateChange.value
        )
    }
}

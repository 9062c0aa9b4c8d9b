package com.android.xcompute.synos.feature.play.input.ui

import android.view.KeyEvent
import androidx.compose.runtime.State
import com.android.xcompute.synos.core.model.input.InputControlFamily
import com.android.xcompute.synos.core.model.input.InputEvent
import com.android.xcompute.synos.feature.play.input.logic.PhysicalKeyboardComposeState

// Routes key events from the system keyboard bridge through the native key dispatcher
internal class NativeKeyEventHandler(
    private val controlFamily: InputControlFamily,
    private val hasPhysicalGamepadConnected: Boolean,
    private val currentOnInputEvent: State<(InputEvent) -> Unit>,
    private val currentKeyboardComposeState: State<PhysicalKeyboardComposeState>,
    private val currentOnKeyboardComposeStateChange: State<(PhysicalKeyboardComposeState) -> Unit>
) : (KeyEvent) -> Boolean {

    /**
     * controlFamily and hasPhysicalGamepadConnected are fixed when the handler is built, while the
     * callbacks and compose state are read from State on each event. A new handler is needed to
     * see changed values for the first two. suppressCompose is always passed as true. The Boolean
     * result of the dispatcher is returned unchanged.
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

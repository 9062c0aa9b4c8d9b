/*
 * Bundles the view, listeners, device manager and shared input state built for the game input
 * layer, so that a Compose DisposableEffect can undo them all in one dispose call. State holders
 * are read only when dispose runs, so the latest control family and gamepad flag decide the
 * gamepad reset. The button masks and capture flag are mutable holders shared with whoever created
 * them, so zeroing them here is seen there too.
 */
package com.android.xcompute.synos.feature.play.input.ui

import android.hardware.input.InputManager
import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Resets input state and detaches all view and device listeners when the input layer is disposed
internal class GameInputDisposable(
    private val view: View,
    private val recoverPointerCaptureRunnable: Runnable,
    private val windowFocusChangeListener: ViewTreeObserver.OnWindowFocusChangeListener,
    private val inputManager: InputManager?,
    private val inputDeviceListener: InputDeviceChangeListener,
    private val currentControlFamily: State<com.android.xcompute.synos.core.model.input.InputControlFamily>,
    private val currentHasPhysicalGamepadConnected: State<Boolean>,
    private val physicalGamepadDispatchState: PhysicalGamepadDispatchState,
    private val currentOnInputEvent: State<(com.android.xcompute.synos.core.model.input.InputEvent) -> Unit>,
    private val relativeMousePressedButtons: MutableIntState,
    private val physicalMousePressedButtons: MutableIntState,
    private val hadPointerCapture: MutableState<Boolean>
) : DisposableEffectResult {

    override fun dispose() {
        // Gamepad state is handled before any listener is removed; the routing result from
        // shouldRoutePhysicalGamepadInput is passed in so that resetGamepadStateIfNeeded can
        // decide whether to act.
        resetGamepadStateIfNeeded(
            physicalGamepadDispatchState,
            currentOnInputEvent,
            shouldRoutePhysicalGamepadInput(
                currentControlFamily.value,
                currentHasPhysicalGamepadConnected.value
            )
        )
        // Both button masks end at 0, so no mouse button stays recorded as pressed.
        clearRelativeMouseState(relativeMousePressedButtons)
        physicalMousePressedButtons.intValue = 0
        hadPointerCapture.value = false
        releasePointerCaptureIfActive(view)
        view.setOnTouchListener(null)
        view.setOnGenericMotionListener(null)
        view.setOnCapturedPointerListener(null)
        view.removeCallbacks(recoverPointerCaptureRunnable)
        view.viewTreeObserver.removeOnWindowFocusChangeListener(windowFocusChangeListener)
        // When inputManager is null, no device listener is unregistered.
        inputManager?.unregisterInputDeviceListener(inputDeviceListener)
    }
}

/** Releases every relative-mode mouse button the mask still holds. */
internal fun clearRelativeMouseState(pressedButtons: MutableIntState) {
    // Setting the mask to 0 clears every bit at once; no per-button release events are sent from
    // here.
    pressedButtons.intValue = 0
}

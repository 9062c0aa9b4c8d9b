/*
 * Keeps keyboardMouseDeviceIds in step with devices that pass
 * isTrackedExternalKeyboardMouseDevice, calling the change callback only when the set actually
 * gains or loses an id. On removal or change it also checks hasConnectedPhysicalGamepad and, when
 * none is found, hands gamepad state to resetGamepadStateIfNeeded with the current routing
 * decision. Callbacks, control family and gamepad flag are read from State on each event.
 */
package com.android.xcompute.synos.feature.play.input.ui

import android.hardware.input.InputManager
import android.view.InputDevice
import androidx.compose.runtime.State
import com.android.xcompute.synos.core.model.input.InputControlFamily
import com.android.xcompute.synos.core.model.input.InputEvent
import com.android.xcompute.synos.feature.play.screen.hasConnectedPhysicalGamepad

// Tracks external keyboard/mouse devices and resets gamepad state once no physical gamepad remains connected
internal class InputDeviceChangeListener(
    private val keyboardMouseDeviceIds: MutableSet<Int>,
    private val onExternalKeyboardMouseDeviceChanged: State<() -> Unit>,
    private val controlFamily: State<InputControlFamily>,
    private val hasPhysicalGamepadConnected: State<Boolean>,
    private val physicalGamepadDispatchState: PhysicalGamepadDispatchState,
    private val onInputEvent: State<(InputEvent) -> Unit>
) : InputManager.InputDeviceListener {

    override fun onInputDeviceAdded(deviceId: Int) {
        // A device id that can no longer be looked up is ignored.
        val device = InputDevice.getDevice(deviceId) ?: return
        // add returns false for an id already in the set, so a repeated add event does not fire
        // the callback twice.
        if (isTrackedExternalKeyboardMouseDevice(device) && keyboardMouseDeviceIds.add(deviceId)) {
            onExternalKeyboardMouseDeviceChanged.value()
        }
    }

    override fun onInputDeviceRemoved(deviceId: Int) {
        if (keyboardMouseDeviceIds.remove(deviceId)) {
            onExternalKeyboardMouseDeviceChanged.value()
        }
        if (!hasConnectedPhysicalGamepad()) {
            resetGamepadStateIfNeeded(
                physicalGamepadDispatchState,
                onInputEvent,
                shouldRoutePhysicalGamepadInput(controlFamily.value, hasPhysicalGamepadConnected.value)
            )
        }
    }

    override fun onInputDeviceChanged(deviceId: Int) {
        val device = InputDevice.getDevice(deviceId)
        // A device that vanished or no longer qualifies is dropped from the set, so one change
        // event can either add or remove an id.
        if (device != null && isTrackedExternalKeyboardMouseDevice(device)) {
            if (keyboardMouseDeviceIds.add(deviceId)) {
                onExternalKeyboardMouseDeviceChanged.value()
            }
        } else if (keyboardMouseDeviceIds.remove(deviceId)) {
            onExternalKeyboardMouseDeviceChanged.value()
        }
        if (!hasConnectedPhysicalGamepad()) {
            resetGamepadStateIfNeeded(
                physicalGamepadDispatchState,
                onInputEvent,
                shouldRoutePhysicalGamepadInput(controlFamily.value, hasPhysicalGamepadConnected.value)
            )
        }
    }
}

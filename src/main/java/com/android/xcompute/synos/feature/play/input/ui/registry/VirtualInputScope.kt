/*
 * Callbacks an on-screen input widget uses to report to its host: raw game events, joystick begin,
 * move and end for each stick, roulette progress and finish, and the halo state of each key.
 */
package com.android.xcompute.synos.feature.play.input.ui.registry

import androidx.compose.ui.geometry.Offset
import com.android.xcompute.synos.core.model.input.GameInputEvent
import com.android.xcompute.synos.feature.play.input.ui.components.JoystickHaloState

interface VirtualInputScope {
    fun beginJoystickInteraction(isLeftStick: Boolean)

    fun endJoystickInteraction(isLeftStick: Boolean)

    /**
     * The widget passes the finger's last offset from the roulette centre.
     */
    fun finishRoulette(keyId: String, offset: Offset)

    fun sendEvent(event: GameInputEvent)

    fun updateHaloState(keyId: String, state: JoystickHaloState?)

    fun updateJoystick(isLeftStick: Boolean, x: Float, y: Float)

    fun updateRoulette(keyId: String, offset: Offset?)
}

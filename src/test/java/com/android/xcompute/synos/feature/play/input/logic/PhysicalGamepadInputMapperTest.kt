/*
 * Checks that dispatchPhysicalGamepadMotionEvent turns joystick motion into game input events. A
 * PhysicalGamepadDispatchState shared across calls remembers what was already sent. padMotion
 * builds a one-pointer joystick MotionEvent from axis–value pairs.
 */
package com.android.xcompute.synos.feature.play.input.logic

import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import com.android.xcompute.synos.core.model.input.GameInputEvent
import com.android.xcompute.synos.feature.play.input.ui.PhysicalGamepadDispatchState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhysicalGamepadInputMapperTest {
    /**
     * Axes left out of the pairs read as 0, so only the given stick and trigger carry values.
     */
    private fun padMotion(vararg axes: Pair<Int, Float>): MotionEvent {
        val properties = MotionEvent.PointerProperties().apply { id = 0; toolType = MotionEvent.TOOL_TYPE_UNKNOWN }
        val coords = MotionEvent.PointerCoords().apply { axes.forEach { (axis, value) -> setAxisValue(axis, value) } }
        return MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_MOVE, 1, arrayOf(properties), arrayOf(coords), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0)
    }

    @Test
    fun aStickMoveIsSentOnceAndATriggerPastItsFlatPressesL2() {
        val state = PhysicalGamepadDispatchState()
        val sent = mutableListOf<GameInputEvent>()
        val move = padMotion(MotionEvent.AXIS_X to 0.5f, MotionEvent.AXIS_LTRIGGER to 0.8f)

        // Both calls share one state, so the second call with the identical event must emit
        // nothing new.
        dispatchPhysicalGamepadMotionEvent(move, state) { sent += it }
        dispatchPhysicalGamepadMotionEvent(move, state) { sent += it }

        // The stick goes out once with left X 0.5 and the other axes 0. The trigger at 0.8 presses
        // L2 with JS code 0xCE. Both are flagged as coming from a physical gamepad.
        assertEquals(
            listOf(
                GameInputEvent.JoystickMove(0.5f, 0f, 0f, 0f, fromPhysicalGamepad = true),
                GameInputEvent.KeyPress(KeyEvent.KEYCODE_BUTTON_L2, isPressed = true, jsCode = 0xCE, fromPhysicalGamepad = true),
            ),
            sent,
        )
    }
}

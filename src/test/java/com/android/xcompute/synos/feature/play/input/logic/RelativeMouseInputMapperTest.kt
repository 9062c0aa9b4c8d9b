/*
 * Checks dispatchRelativeMouseEvent, which turns a mouse event's data into game events and returns
 * the buttons held afterwards for the next call. A relative move becomes a MouseDelta scaled by
 * sensitivity and rounded to whole counts. A button press or release becomes a MouseClick. An
 * event from a non-mouse source gives null.
 */
package com.android.xcompute.synos.feature.play.input.logic

import android.view.InputDevice
import android.view.MotionEvent
import com.android.xcompute.synos.core.model.input.GameInputEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RelativeMouseInputMapperTest {
    @Test
    fun aCapturedMoveIsScaledBySensitivityAndRounded() {
        // At sensitivity 75, 3.4 becomes 5 and -2 becomes -3. Any factor from about 1.32 to 1.75
        // fits both: 1.5, for instance, gives 5.1 and -3.0, which round to 5 and -3.
        val result = dispatchRelativeMouseEvent(
            RelativeMouseEventData(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_MOUSE_RELATIVE, 0, relativeX = 3.4f, relativeY = -2f),
            currentButtons = 0,
            sensitivity = 75f,
        )

        assertEquals(listOf(GameInputEvent.MouseDelta(5, -3)), result?.emittedEvents)
    }

    @Test
    fun aSecondaryPressAndReleaseSendButtonTwo() {
        val press = dispatchRelativeMouseEvent(
            RelativeMouseEventData(MotionEvent.ACTION_BUTTON_PRESS, InputDevice.SOURCE_MOUSE, MotionEvent.BUTTON_SECONDARY, MotionEvent.BUTTON_SECONDARY),
            currentButtons = 0,
            sensitivity = 50f,
        )!!
        // The release gets the press's nextPressedButtons, so the mapper knows the secondary
        // button was down.
        val release = dispatchRelativeMouseEvent(
            RelativeMouseEventData(MotionEvent.ACTION_BUTTON_RELEASE, InputDevice.SOURCE_MOUSE, 0, MotionEvent.BUTTON_SECONDARY),
            currentButtons = press.nextPressedButtons,
            sensitivity = 50f,
        )!!

        // Android's secondary button goes out as button 2.
        assertEquals(listOf(GameInputEvent.MouseClick(button = 2, isPressed = true)), press.emittedEvents)
        assertEquals(listOf(GameInputEvent.MouseClick(button = 2, isPressed = false)), release.emittedEvents)
        // Once the release is handled, no button is left in the mask.
        assertEquals(0, release.nextPressedButtons)
    }

    @Test
    fun aTouchscreenEventIsNotAMouseEvent() {
        // A touchscreen source gives null even with a relative X, so touch input is not treated as
        // mouse movement.
        assertNull(
            dispatchRelativeMouseEvent(
                RelativeMouseEventData(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHSCREEN, 0, relativeX = 4f),
                currentButtons = 0,
                sensitivity = 50f,
            ),
        )
    }
}

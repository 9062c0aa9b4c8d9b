/*
 * Converts absolute mouse, relative-mouse and touchpad MotionEvents into remote mouse events in
 * video coordinates. The caller keeps a pressed-button mask (left 1, middle 2, right 4) between
 * calls: it passes previousPressedButtons in and stores nextPressedButtons from the result. Each
 * call first rejects other sources, then computes the new mask and maps the position once through
 * VideoBounds. It then emits, in order, a move, one click per changed button and a wheel step.
 */
package com.android.xcompute.synos.feature.play.input.logic

import android.view.InputDevice
import android.view.MotionEvent
import com.android.xcompute.synos.core.designsystem.common.VideoBounds
import com.android.xcompute.synos.core.model.input.GameInputEvent

// Remote button index (left, middle, right) to logical button mask.
private val LOGICAL_MOUSE_BUTTONS = listOf(
    0 to 1,
    1 to 2,
    2 to 4,
)

/**
 * Returns null, rather than an empty result, for sources that are neither mouse nor touchpad.
 */
internal fun dispatchPhysicalMouseEvent(
    event: PhysicalMouseEventData,
    videoBounds: VideoBounds,
    previousPressedButtons: Int,
): PhysicalMouseDispatchResult? {
    if (!isPhysicalMouseSource(event.source)) {
        return null
    }

    val nextButtons = resolveNextPressedButtons(
        data = event,
        previousPressedButtons = previousPressedButtons,
    )
    val (videoX, videoY) = videoBounds.transformToVideoCoordinates(event.x, event.y)
    val events = mutableListOf<GameInputEvent>()

    if (isMouseMoveAction(event.action)) {
        events += GameInputEvent.MouseMove(videoX, videoY)
    }

    // Clicks are sent only for buttons whose bit differs between the previous mask and the new
    // one.
    appendButtonChanges(
        events = events,
        previousButtons = previousPressedButtons,
        nextButtons = nextButtons,
        x = videoX,
        y = videoY,
    )

    if (event.action == MotionEvent.ACTION_SCROLL) {
        // Only the sign of verticalScroll is kept: 2.5 gives 1, -0.3 gives -1, and 0 sends no
        // wheel event.
        toWheelDelta(event.verticalScroll)?.let { delta ->
            events += GameInputEvent.MouseWheel(videoX, videoY, delta)
        }
    }

    return PhysicalMouseDispatchResult(
        nextPressedButtons = nextButtons,
        emittedEvents = events,
    )
}

private fun appendButtonChanges(
    events: MutableList<GameInputEvent>,
    previousButtons: Int,
    nextButtons: Int,
    x: Float,
    y: Float,
) {
    // Buttons are checked in the order left, middle, right. For example, previous 1 and next 4
    // emit a release of button 0, then a press of button 2.
    LOGICAL_MOUSE_BUTTONS.forEach { (button, mask) ->
        val wasPressed = (previousButtons and mask) != 0
        val isPressed = (nextButtons and mask) != 0
        if (wasPressed == isPressed) return@forEach
        events += GameInputEvent.MouseClick(
            x = x,
            y = y,
            button = button,
            isPressed = isPressed,
        )
    }
}

/**
 * Starts from the mask in buttonState and then corrects it using actionButton and the previous
 * mask for each action type.
 */
private fun resolveNextPressedButtons(
    data: PhysicalMouseEventData,
    previousPressedButtons: Int,
): Int {
    val actionButton = toLogicalMouseButtons(data.actionButton)
    var nextButtons = toLogicalMouseButtons(data.buttonState)

    when (data.action) {
        MotionEvent.ACTION_DOWN -> {
            // A touchpad tap with no button reported (buttonState 0, previous 0) leaves next equal
            // to previous, so it becomes 1, a left press.
            nextButtons = when {
                actionButton != 0 -> previousPressedButtons or actionButton
                // No button reported: treat as a left press.
                nextButtons == previousPressedButtons -> previousPressedButtons or 1
                else -> nextButtons
            }
        }
        MotionEvent.ACTION_UP -> {
            nextButtons = when {
                actionButton != 0 -> previousPressedButtons and actionButton.inv()
                // Without actionButton, an unchanged state with exactly one button held releases
                // it; with previous 1 and buttonState still 1, next becomes 0. With two buttons
                // held, the mask is kept.
                nextButtons == previousPressedButtons && Integer.bitCount(previousPressedButtons) == 1 -> 0
                else -> nextButtons
            }
        }
        MotionEvent.ACTION_BUTTON_PRESS -> {
            if (actionButton != 0) {
                // A press adds the action button to the reported state, not to the previous mask.
                nextButtons = nextButtons or actionButton
            }
        }
        MotionEvent.ACTION_BUTTON_RELEASE -> {
            if (actionButton != 0) {
                // Buttons missing from buttonState stay set unless they are the one released. For
                // example, previous 5, buttonState 0 and actionButton right (4) give (5 or 0) and
                // not 4, which is 1.
                nextButtons = (previousPressedButtons or nextButtons) and actionButton.inv()
            }
        }
    }

    return nextButtons
}

private fun toWheelDelta(delta: Float): Int? = when {
    delta > 0f -> 1
    delta < 0f -> -1
    else -> null
}

private fun isPhysicalMouseSource(source: Int): Boolean {
    return hasSource(source, InputDevice.SOURCE_MOUSE) ||
        hasSource(source, InputDevice.SOURCE_MOUSE_RELATIVE) ||
        hasSource(source, InputDevice.SOURCE_TOUCHPAD)
}

/**
 * Every bit of flag must be present; a partial overlap is not enough.
 */
private fun hasSource(source: Int, flag: Int): Boolean = (source and flag) == flag

/**
 * Hover moves and drag moves both produce a MouseMove event.
 */
private fun isMouseMoveAction(action: Int): Boolean = when (action) {
    MotionEvent.ACTION_HOVER_MOVE,
    MotionEvent.ACTION_MOVE,
    -> true
    else -> false
}

// Android button flags to logical mask: left = 1, middle = 2, right = 4.
private fun toLogicalMouseButtons(buttons: Int): Int {
    var flags = 0
    if ((buttons and MotionEvent.BUTTON_PRIMARY) != 0) flags = flags or 1
    if ((buttons and MotionEvent.BUTTON_TERTIARY) != 0) flags = flags or 2
    if ((buttons and MotionEvent.BUTTON_SECONDARY) != 0) flags = flags or 4
    return flags
}

/*
 * Turns a mouse or touchpad MotionEvent, captured as RelativeMouseEventData, into GameInputEvent
 * movement, button and wheel events. dispatchRelativeMouseEvent works out the next pressed-button
 * mask and emits a scaled delta first, then a click for each changed button, then a wheel step.
 * The caller must store the returned mask and pass it back as currentButtons on the next call.
 * Masks use 1 for primary, 2 for tertiary and 4 for secondary, paired with JS buttons 0, 1 and 2.
 */
package com.android.xcompute.synos.feature.play.input.logic

import android.view.InputDevice
import android.view.MotionEvent
import com.android.xcompute.synos.core.model.input.GameInputEvent
import kotlin.math.roundToInt

// JS mouse button index paired with its logical button mask.
private val RELATIVE_MOUSE_BUTTONS = listOf(
    0 to 1,
    1 to 2,
    2 to 4,
)

internal fun dispatchRelativeMouseEvent(
    event: RelativeMouseEventData,
    currentButtons: Int,
    sensitivity: Float,
): RelativeMouseDispatchResult? {
    // Other sources get null instead of a result, so the caller's mask is left unchanged.
    if (!event.source.isPhysicalMouseSource()) return null

    val nextPressedButtons = resolveRelativeNextPressedButtons(event, currentButtons)
    val events = mutableListOf<GameInputEvent>()

    if (event.action.isRelativeMoveAction()) {
        // A sensitivity of 50 gives 1.0 and 100 gives 2.0; values below 10 clamp to 0.2 and values
        // above 150 clamp to 3.0.
        val speedFactor = (sensitivity / 50f).coerceIn(0.2f, 3.0f)
        // Rounding can drop small motion: 0.4 at factor 1.0 rounds to 0, and no delta is sent.
        val dx = (event.relativeX * speedFactor).roundToInt()
        val dy = (event.relativeY * speedFactor).roundToInt()
        if (dx != 0 || dy != 0) {
            events += GameInputEvent.MouseDelta(dx, dy)
        }
    }

    appendRelativeMouseButtonChanges(events, currentButtons, nextPressedButtons)

    // Only the sign of the vertical scroll is kept, so any amount becomes a single step, and zero
    // emits nothing.
    if (event.action == MotionEvent.ACTION_SCROLL) {
        event.verticalScroll.toWheelDelta()?.let { wheelDelta ->
            events += GameInputEvent.MouseWheel(0.5f, 0.5f, wheelDelta)
        }
    }

    return RelativeMouseDispatchResult(
        nextPressedButtons,
        events,
    )
}

fun buildRelativeMouseReleaseEvents(currentButtons: Int): List<GameInputEvent> {
    val events = mutableListOf<GameInputEvent>()
    RELATIVE_MOUSE_BUTTONS.forEach { (jsButton, mask) ->
        if (currentButtons and mask != 0) {
            events += GameInputEvent.MouseClick(button = jsButton, isPressed = false)
        }
    }
    return events
}

private fun appendRelativeMouseButtonChanges(
    events: MutableList<GameInputEvent>,
    currentButtons: Int,
    nextPressedButtons: Int,
) {
    RELATIVE_MOUSE_BUTTONS.forEach { (jsButton, mask) ->
        val wasPressed = (currentButtons and mask) != 0
        val isPressed = (nextPressedButtons and mask) != 0
        // A click is emitted only when a button changes, so repeated states add no events.
        if (wasPressed != isPressed) {
            events += GameInputEvent.MouseClick(button = jsButton, isPressed = isPressed)
        }
    }
}

private fun resolveRelativeNextPressedButtons(
    event: RelativeMouseEventData,
    currentButtons: Int,
): Int {
    val actionButton = event.actionButton.toLogicalMouseButtons()
    val pressedFromState = event.buttonState.toLogicalMouseButtons()
    // On ACTION_DOWN with no action button and an unchanged state, primary is assumed, so 0
    // becomes 1. On ACTION_UP with state equal to a single held button, the result clears to 0.
    return when (event.action) {
        MotionEvent.ACTION_DOWN -> when {
            actionButton != 0 -> currentButtons or actionButton
            pressedFromState == currentButtons -> currentButtons or 1
            else -> pressedFromState
        }

        MotionEvent.ACTION_UP -> when {
            actionButton != 0 -> currentButtons and actionButton.inv()
            pressedFromState == currentButtons && currentButtons.countOneBits() == 1 -> 0
            else -> pressedFromState
        }

        MotionEvent.ACTION_BUTTON_PRESS -> when {
            actionButton != 0 -> pressedFromState or actionButton
            else -> pressedFromState
        }

        MotionEvent.ACTION_BUTTON_RELEASE -> when {
            // Current 1, state 4 and secondary released gives (1 or 4) and not 4, which is 1.
            actionButton != 0 -> (currentButtons or pressedFromState) and actionButton.inv()
            else -> pressedFromState
        }

        else -> pressedFromState
    }
}

private fun Float.toWheelDelta(): Int? {
    return if (this > 0f) 1 else if (this < 0f) -1 else null
}

/**
 * Tertiary maps to bit 2 and secondary to bit 4, not in the platform's bit order.
 */
private fun Int.toLogicalMouseButtons(): Int {
    var result = 0
    if ((this and MotionEvent.BUTTON_PRIMARY) != 0) {
        result = result or 1
    }
    if ((this and MotionEvent.BUTTON_TERTIARY) != 0) {
        result = result or 2
    }
    if ((this and MotionEvent.BUTTON_SECONDARY) != 0) {
        result = result or 4
    }
    return result
}

private fun Int.isPhysicalMouseSource(): Boolean {
    return hasSource(InputDevice.SOURCE_MOUSE) ||
        hasSource(InputDevice.SOURCE_MOUSE_RELATIVE) ||
        hasSource(InputDevice.SOURCE_TOUCHPAD)
}

private fun Int.hasSource(source: Int): Boolean {
    // Every bit of the source constant must be set.
    return (this and source) == source
}

private fun Int.isRelativeMoveAction(): Boolean {
    return this == MotionEvent.ACTION_MOVE || this == MotionEvent.ACTION_HOVER_MOVE
}

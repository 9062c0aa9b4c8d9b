/*
 * An on-screen analog stick that turns a one-finger drag into normalized stick coordinates. A
 * gesture loop adds each pointer movement to the shared thumbOffset state and clamps it to a
 * circle of radius maxTravelPx. It then reports x and y in -1..1 through onStickMoved. JoystickUI
 * reads the same thumbOffset to draw the thumb. Every gesture ends by centering the thumb,
 * reporting (0, 0) and clearing the halo state.
 */
package com.android.xcompute.synos.feature.play.input.ui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp

@Composable
fun AnalogJoystickControl(
    scale: Float,
    opacity: Float,
    isVibrationEnabled: Boolean,
    isLeft: Boolean,
    onInteractionStart: () -> Unit = {},
    onInteractionEnd: () -> Unit = {},
    onStickMoved: (Float, Float) -> Unit,
    onHaloStateChanged: (JoystickHaloState?) -> Unit = {},
    ) {
    val containerSize = 140.dp * scale
    // The touch box is larger than containerSize, so a drag can start a little outside the circle
    // used for the travel limit.
    val gestureBoudary = 180.dp * scale

    val density = LocalDensity.current
    val haptic = LocalHapticFeedback.current

    // Physics constants
    val containerRadiusPx = with(density) { (containerSize / 2).toPx() }
    // At scale 1, the container radius is 70dp, the thumb radius is 16.1dp and maxTravel is
    // 53.9dp, all converted to pixels.
    val thumbRadiusPx = containerRadiusPx * 0.23f
    // Ensures thumb physically stops before visually hitting the container wall
    val maxTravelPx = containerRadiusPx - thumbRadiusPx

    // The offset is measured from the stick centre and survives recomposition, so drawing and the
    // gesture loop share it.
    var thumbOffset by remember { mutableStateOf(Offset.Zero) }

    Box(
        modifier = Modifier
            .size(gestureBoudary)
            .pointerInput(isVibrationEnabled) {
                awaitEachGesture {
                    // The touch still counts if another handler has already consumed the down
                    // event.
                    val down = awaitFirstDown(requireUnconsumed = false)

                    var isDragging = false
                    var lastPosition = down.position

                    try {
                        while (true) {
                            val event = awaitPointerEvent()
                            // Only the first finger is followed, so extra fingers cannot steer the
                            // stick.
                            val change = event.changes.find { it.id == down.id }

                            // Events without the tracked pointer are skipped
                            if (change != null) {
                                if (!change.pressed) break

                                // The thumb moves by the finger's relative motion and does not
                                // jump to the touch point.
                                val delta = change.position - lastPosition
                                lastPosition = change.position

                                if (delta != Offset.Zero) {
                                    // Haptics and onInteractionStart fire on the first real
                                    // movement, so a tap that never moves starts no interaction.
                                    if (!isDragging) {
                                        if (isVibrationEnabled) {
                                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                        }
                                        onInteractionStart()
                                        isDragging = true
                                    }

                                    change.consume()

                                    val newOffset = thumbOffset + delta

                                    val distance = newOffset.getDistance()
                                    // If maxTravel is 50 and newOffset is (60, 80), the distance
                                    // is 100, so the offset is scaled by 0.5 to (30, 40).
                                    thumbOffset = if (distance > maxTravelPx) {
                                        newOffset * (maxTravelPx / distance)
                                    } else {
                                        newOffset
                                    }

                                    // Normalize to -1.0f to 1.0f
                                    // Note: Y is inverted for controllers (positive is up)
                                    val xNorm = (thumbOffset.x / maxTravelPx).coerceIn(-1f, 1f)
                                    // Screen Y grows downward, so (30, 40) with maxTravel 50
                                    // reports x = 0.6 and y = -0.8.
                                    val yNorm = (-thumbOffset.y / maxTravelPx).coerceIn(-1f, 1f)

                                    onStickMoved(xNorm, yNorm)
                                }
                            }
                        }
                    } finally {
                        // This block runs no matter what causes the loop to break!
                        thumbOffset = Offset.Zero
                        // This also runs when the gesture coroutine is cancelled, for example when
                        // isVibrationEnabled changes and pointerInput restarts.
                        onStickMoved(0f, 0f)
                        onHaloStateChanged(null)

                        // onInteractionEnd is paired only with a gesture that called
                        // onInteractionStart.
                        if (isDragging) {
                            onInteractionEnd()
                        }
                    }
                }
            },
        contentAlignment = Alignment.TopStart // Anchor to the top-left
    ) {
        // JoystickUI draws the thumb at the current offset.
        JoystickUI(
            scale = scale,
            opacity = opacity,
            thumbOffset = thumbOffset,
            onHaloStateChanged = onHaloStateChanged
        )
    }
}

/*
 * Turns touches on the video area into relative mouse input: single-finger drags become mouse
 * deltas, and short taps become a left click. The composable places a Box over the resolved video
 * bounds and installs a pointer handler. That handler reads sensitivity, scale, excluded rects and
 * the callback through updated state, so it sees new values without restarting. A gesture that
 * begins in an excluded rect is drained unhandled. Otherwise each single-pointer move passes
 * through resolveRelativeMouseDelta, which carries fractional remainders between events, and on
 * release resolveRelativeMouseTapResolution decides whether to send a press and release pair.
 */
package com.android.xcompute.synos.feature.play.input.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import com.android.xcompute.synos.core.designsystem.common.VideoBounds
import com.android.xcompute.synos.core.model.input.GameInputEvent
import kotlin.math.max

@Composable
fun RelativeMouseCaptureArea(
    videoBounds: VideoBounds,
    sensitivity: Float,
    excludedTouchRects: List<Rect> = emptyList(),
    onInputEvent: (GameInputEvent) -> Unit,
) {
    val density = LocalDensity.current
    // Only boundsSpec keys pointerInput, so changing sensitivity, excluded rects or the callback
    // does not cancel a gesture in progress; the lambdas read these holders on each event instead.
    val currentSensitivity = rememberUpdatedState(sensitivity)
    val currentVideoBounds = rememberUpdatedState(videoBounds)
    val currentExcludedTouchRects = rememberUpdatedState(excludedTouchRects)
    val currentOnInputEvent = rememberUpdatedState(onInputEvent)
    val boundsSpec = resolveVideoBoundsLayoutSpec(videoBounds)

    Box(
        modifier = Modifier
            .offset(
                x = with(density) { boundsSpec.offsetX.toDp() },
                y = with(density) { boundsSpec.offsetY.toDp() },
            )
            .size(
                width = with(density) { boundsSpec.width.toDp() },
                height = with(density) { boundsSpec.height.toDp() },
            )
            .pointerInput(boundsSpec) {
                detectRelativeMouseGestures(
                    sensitivity = { currentSensitivity.value },
                    // Ratio of a 1920x1080 stream to the on-screen video size
                    touchScale = {
                        val bounds = resolveVideoBoundsLayoutSpec(currentVideoBounds.value)
                        Offset(
                            x = if (bounds.width > 0f) 1920f / bounds.width else 1f,
                            y = if (bounds.height > 0f) 1080f / bounds.height else 1f,
                        )
                    },
                    excludedTouchRects = { currentExcludedTouchRects.value },
                    onInputEvent = { currentOnInputEvent.value(it) },
                )
            },
    )
}

private suspend fun PointerInputScope.detectRelativeMouseGestures(
    sensitivity: () -> Float,
    touchScale: () -> Offset,
    excludedTouchRects: () -> List<Rect>,
    onInputEvent: (GameInputEvent) -> Unit,
) {
    awaitEachGesture {
        // With requireUnconsumed = false, a down already consumed by another handler still starts
        // a gesture here.
        val down = awaitFirstDown(requireUnconsumed = false)
        // Blocking depends only on the first down position; fingers added later inside an excluded
        // rect are still tracked.
        if (shouldBlockRelativeMouseGestureStart(down.position, excludedTouchRects())) {
            // Let the blocked gesture run out without handling it
            var event: PointerEvent
            // These events are never consumed, so other handlers still receive the whole blocked
            // gesture.
            do {
                event = awaitPointerEvent()
            } while (event.changes.any { it.pressed })
            return@awaitEachGesture
        }
        var moved = false
        // The farthest any pressed pointer got from the first down point, in pixels; it is what
        // separates a tap from a drag.
        var maxDriftFromDown = 0f
        // Sub-pixel motion not yet sent, in output units, kept across events of one gesture and
        // reset for the next.
        var remainingX = 0f
        var remainingY = 0f
        val touchSlop = viewConfiguration.touchSlop
        var lastEvent = awaitPointerEvent()
        while (true) {
            val activeChanges = lastEvent.changes.filter { it.pressed }
            if (activeChanges.isEmpty()) break

            // Only single-finger frames move the mouse. With more fingers, movement is dropped and
            // the remainders are kept, but drift still grows, so a spread multi-finger touch gives
            // no click.
            if (activeChanges.size == 1) {
                val change = activeChanges.first()
                maxDriftFromDown = maxOf(maxDriftFromDown, (change.position - down.position).getDistance())
                val result = resolveRelativeMouseDelta(
                    remainingX = remainingX,
                    remainingY = remainingY,
                    delta = change.position - change.previousPosition,
                    sensitivity = sensitivity(),
                    touchScale = touchScale(),
                )
                remainingX = result.remainingX
                remainingY = result.remainingY
                if (result.dx != 0 || result.dy != 0) {
                    onInputEvent(GameInputEvent.MouseDelta(dx = result.dx, dy = result.dy))
                    moved = true
                }
            } else {
                maxDriftFromDown = maxOf(
                    maxDriftFromDown,
                    activeChanges.maxOf { (it.position - down.position).getDistance() },
                )
            }

            // Every change is consumed, released ones included, so nothing beneath reacts to a
            // handled gesture.
            lastEvent.changes.forEach { it.consume() }
            lastEvent = awaitPointerEvent()
        }
        // Reached only once no pointer is pressed.
        val tapResolution = resolveRelativeMouseTapResolution(
            moved = moved,
            maxDriftFromDown = maxDriftFromDown,
            touchSlop = touchSlop,
        )
        if (tapResolution.shouldEmitClick) {
            // Press and release are both sent after lift, so a tap can never hold the button down.
            onInputEvent(GameInputEvent.MouseClick(button = 0, isPressed = true))
            onInputEvent(GameInputEvent.MouseClick(button = 0, isPressed = false))
        }
    }
}

fun shouldBlockRelativeMouseGestureStart(
    position: Offset,
    excludedTouchRects: List<Rect>,
): Boolean =
    excludedTouchRects.any { rect -> rect.contains(position) }

fun resolveRelativeMouseDelta(
    remainingX: Float,
    remainingY: Float,
    delta: Offset,
    sensitivity: Float,
    touchScale: Offset,
): RelativeMouseDeltaResolution {
    // Example with factor 1.5 and a 960-wide video, giving scale 2: remainder 0.4 plus delta 3
    // gives 0.4 + 3 × 1.5 × 2 = 9.4, so dx is 9 and 0.4 carries. With max(1f, ...), a video wider
    // than 1920 does not shrink motion.
    val sensitivityFactor = calculateAbsoluteMouseSpeedFactor(sensitivity) * 3f
    val preciseX = remainingX + (delta.x * sensitivityFactor * max(1f, touchScale.x))
    val preciseY = remainingY + (delta.y * sensitivityFactor * max(1f, touchScale.y))
    // toInt truncates toward zero, so -2.7 gives -2 and leaves a remainder of -0.7, keeping the
    // sign.
    val dx = preciseX.toInt()
    val dy = preciseY.toInt()
    // Fractional parts are carried over to the next movement
    return RelativeMouseDeltaResolution(
        dx,
        dy,
        preciseX - dx,
        preciseY - dy,
    )
}

fun resolveRelativeMouseTapResolution(
    moved: Boolean,
    maxDriftFromDown: Float,
    touchSlop: Float,
): RelativeMouseTapResolution {
    // Both conditions must hold. A slow drift past slop that never produced a whole unit is not a
    // click, and neither is a small move that did send a delta.
    val shouldEmitClick = !moved && maxDriftFromDown <= touchSlop
    return RelativeMouseTapResolution(
        shouldEmitClick,
        maxDriftFromDown,
    )
}

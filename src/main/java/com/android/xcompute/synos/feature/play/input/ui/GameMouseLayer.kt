/*
 * Turns touches on the video area into absolute mouse events for the stream, or hands off to a
 * relative capture area when relative look mode is on and supported. GameMouseLayer picks the
 * path. AbsoluteMouseArea sizes a box to the video bounds, holds the cursor position as state and
 * draws the cursor icon translated to it. The gesture loop in detectAbsoluteMouseGestures sorts
 * each touch sequence into a tap, cursor move, long-press drag, two-finger wheel or cancelled
 * gesture, using the pure helpers below it. Each result is reported through onInputEvent after the
 * screen-pixel cursor position is mapped with VideoBounds.
 */
package com.android.xcompute.synos.feature.play.input.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.android.xcompute.synos.core.designsystem.common.LocalVideoBounds
import com.android.xcompute.synos.core.designsystem.common.VideoBounds
import com.android.xcompute.synos.core.model.input.GameInputEvent
import com.android.xcompute.synos.core.model.input.MouseMode
import com.limelight.R
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs

/**
 * 游戏鼠标层
 *
 * 相对模式交由相对鼠标捕获区域处理，触摸模式（或不支持相对鼠标时的相对模式）使用绝对鼠标区域。
 * 绝对模式下触摸操作具备不同语义：
 * 左键点击：手指点击屏幕
 * 右键点击：两指点击屏幕
 * 左键拖动：手指长按并拖动
 * 滚轮滚动：两指上下滑动
 *
 * @param mouseMode 鼠标模式
 * @param sensitivity 鼠标灵敏度
 * @param supportsRelativeMouse 流式协议是否支持相对鼠标
 * @param excludedTouchRects 需要排除触控拦截的区域列表
 * @param onInputEvent 输入事件回调
 */
@Composable
fun GameMouseLayer(
    mouseMode: MouseMode,
    sensitivity: Float = 50f,
    supportsRelativeMouse: Boolean = true,
    excludedTouchRects: List<Rect> = emptyList(),
    onInputEvent: (GameInputEvent) -> Unit
) {
    // Video bounds come from a composition local, so whatever provides LocalVideoBounds decides
    // where the mouse area sits.
    val videoBounds = LocalVideoBounds.current

    // If mouseMode is neither a relative look mode nor Touch, neither branch runs and no mouse
    // layer is composed.
    when {
        mouseMode.isRelativeLookMode && supportsRelativeMouse -> {
            RelativeMouseCaptureArea(
                videoBounds = videoBounds,
                sensitivity = sensitivity,
                excludedTouchRects = excludedTouchRects,
                onInputEvent = onInputEvent
            )
        }

        // Relative look mode without protocol support falls back to the absolute touch area, so
        // the user still gets a cursor.
        mouseMode == MouseMode.Touch || (mouseMode.isRelativeLookMode && !supportsRelativeMouse) -> {
            AbsoluteMouseArea(
                videoBounds = videoBounds,
                sensitivity = sensitivity,
                onInputEvent = onInputEvent
            )
        }
    }
}

@Composable
private fun AbsoluteMouseArea(
    videoBounds: VideoBounds,
    sensitivity: Float = 50f,
    onInputEvent: (GameInputEvent) -> Unit
) {
    val density = LocalDensity.current
    // The gesture coroutine below restarts only when layoutSpec changes, so these wrappers let it
    // read the latest bounds, sensitivity and callback without being restarted on each
    // recomposition.
    val currentVideoBounds by rememberUpdatedState(videoBounds)
    val currentSensitivity by rememberUpdatedState(sensitivity)
    val currentOnInputEvent by rememberUpdatedState(onInputEvent)
    val layoutSpec = remember(videoBounds) {
        resolveVideoBoundsLayoutSpec(videoBounds)
    }

    // Keyed on videoBounds, so any change in bounds drops the current position and recentres the
    // cursor.
    var cursorPosition by remember(videoBounds) {
        mutableStateOf(createInitialAbsoluteCursorPosition(videoBounds))
    }
    // cursorPosition is in screen pixels, and this turns it into a translation inside the box.
    // Example: bounds with start 100, top 0 and size 800 by 450 give an initial cursor of (500,
    // 225) and a translation of (400, 225).
    val cursorLayerOffset = remember(cursorPosition, videoBounds) {
        resolveAbsoluteCursorLayerOffset(cursorPosition, videoBounds)
    }

    // The box is placed and sized exactly over the clamped video rectangle, so touches outside the
    // video never reach the gesture detector.
    val areaModifier = with(density) {
        Modifier
            .offset(
                x = layoutSpec.offsetX.toDp(),
                y = layoutSpec.offsetY.toDp()
            )
            .size(
                width = layoutSpec.width.toDp(),
                height = layoutSpec.height.toDp()
            )
    }

    // Keying pointerInput on layoutSpec restarts detection when the area moves or resizes, which
    // ends any gesture in progress.
    Box(
        modifier = areaModifier.pointerInput(layoutSpec) {
            // The cursor lambdas read and write the same state the icon draws from, so each move
            // recomposes the icon's offset.
            detectAbsoluteMouseGestures(
                scope = this,
                cursorPosition = { cursorPosition },
                sensitivity = { currentSensitivity },
                videoBounds = { currentVideoBounds },
                onCursorPositionChange = { cursorPosition = it },
                onInputEvent = { event -> currentOnInputEvent(event) }
            )
        }
    ) {
        CursorIcon(
            modifier = Modifier.graphicsLayer(
                translationX = cursorLayerOffset.x,
                translationY = cursorLayerOffset.y
            )
        )
    }
}

/**
 * Negative start, top, width or height are clamped to zero so the offset and size modifiers never
 * get negative values.
 */
internal fun resolveVideoBoundsLayoutSpec(videoBounds: VideoBounds): VideoBoundsLayoutSpec {
    return VideoBoundsLayoutSpec(
        offsetX = videoBounds.start.coerceAtLeast(0f),
        offsetY = videoBounds.top.coerceAtLeast(0f),
        width = videoBounds.width.coerceAtLeast(0f),
        height = videoBounds.height.coerceAtLeast(0f)
    )
}

/**
 * 鼠标光标图标
 */
@Composable
private fun CursorIcon(modifier: Modifier = Modifier) {
    // The caller's translation places the icon's top-left corner at the cursor position; the icon
    // is not centred on it.
    Image(
        imageVector = ImageVector.vectorResource(R.drawable.ic_mouse_normal),
        contentDescription = stringResource(R.string.game_mouse_mode),
        modifier = modifier.size(10.dp)
    )
}

/**
 * Subtracts the clamped area offset and clamps the result into the area, so the icon never draws
 * outside the box even if the position lies outside it.
 */
internal fun resolveAbsoluteCursorLayerOffset(
    position: Offset,
    videoBounds: VideoBounds
): Offset {
    val layoutSpec = resolveVideoBoundsLayoutSpec(videoBounds)

    return Offset(
        x = (position.x - layoutSpec.offsetX).coerceIn(0f, layoutSpec.width),
        y = (position.y - layoutSpec.offsetY).coerceIn(0f, layoutSpec.height)
    )
}

private suspend fun detectAbsoluteMouseGestures(
    scope: PointerInputScope,
    cursorPosition: () -> Offset,
    sensitivity: () -> Float,
    videoBounds: () -> VideoBounds,
    onCursorPositionChange: (Offset) -> Unit,
    onInputEvent: (GameInputEvent) -> Unit
) {
    // Slop and the long-press timeout come from the platform view configuration, while the tap
    // limit is a fixed 300 ms.
    val touchSlop = scope.viewConfiguration.touchSlop
    val longPressTimeoutMillis = scope.viewConfiguration.longPressTimeoutMillis
    val tapTimeoutMillis = 300L

    with(scope) {
        awaitEachGesture {
            // requireUnconsumed = false starts a gesture even when another handler has already
            // consumed the down event.
            val down = awaitFirstDown(requireUnconsumed = false)
            var gestureMode = AbsoluteMouseGestureMode.Pending
            // Starts at 1 for the first down and only grows, so a two-finger tap still counts as
            // two fingers after one finger lifts first.
            var maxTrackedPointerCount = 1
            var gestureStartTimeMillis = down.uptimeMillis
            var lastEventTimeMillis = gestureStartTimeMillis
            var lastAveragePosition = down.position
            var lastTotalDelta = Offset.Zero
            var accumulatedWheelDeltaY = 0f
            var leftButtonDown = false

            while (true) {
                val event = try {
                    awaitPointerEvent()
                } catch (e: CancellationException) {
                    // A held drag button is released when the gesture is torn down mid-drag.
                    if (leftButtonDown) {
                        emitAbsoluteMouseButtonEvent(
                            position = cursorPosition(),
                            videoBounds = videoBounds(),
                            button = 0,
                            pressed = false,
                            onInputEvent = onInputEvent
                        )
                    }
                    throw e
                }
                // Uses the newest timestamp in the event, so elapsed time is measured in uptime
                // milliseconds like both timeouts.
                lastEventTimeMillis =
                    event.changes.maxOfOrNull { it.uptimeMillis } ?: lastEventTimeMillis
                val pressedChanges = event.changes.filter { it.pressed }
                // Counts every change in this event, including pointers lifting now, so a finger
                // that lands and lifts within one gesture still raises the count.
                maxTrackedPointerCount = maxOf(maxTrackedPointerCount, event.changes.size)

                // All fingers are up, so this either finishes a drag or decides whether the
                // sequence was a tap.
                if (pressedChanges.isEmpty()) {
                    if (leftButtonDown) {
                        emitAbsoluteMouseButtonEvent(
                            position = cursorPosition(),
                            videoBounds = videoBounds(),
                            button = 0,
                            pressed = false,
                            onInputEvent = onInputEvent
                        )
                        // After a drag the gesture ends without tap checks; with the mode at
                        // LeftDrag no click could be chosen anyway.
                        break
                    }

                    val elapsedMillis = lastEventTimeMillis - gestureStartTimeMillis
                    // Example: one finger down and up in 120 ms, moving 2 px with an 8 px slop and
                    // the mode still Pending, gives button 0. Two fingers give button 2, and three
                    // fingers give no click.
                    val tapButton = resolveAbsoluteMouseTapButton(
                        gestureMode = gestureMode,
                        pointerCount = maxTrackedPointerCount,
                        elapsedMillis = elapsedMillis,
                        distance = lastTotalDelta.getDistance(),
                        tapTimeoutMillis = tapTimeoutMillis,
                        touchSlop = touchSlop
                    )
                    if (tapButton != null) {
                        // The click is sent at the current cursor position, not where the finger
                        // touched, since fingers move the cursor only by relative drags.
                        emitAbsoluteMouseClickSequence(
                            position = cursorPosition(),
                            videoBounds = videoBounds(),
                            button = tapButton,
                            onInputEvent = onInputEvent
                        )
                    }
                    break
                }

                val currentAverage = averagePosition(pressedChanges)
                // Accumulates the average frame movement of pointers that were already pressed, so
                // a second finger landing does not shift this delta.
                lastTotalDelta += averageFrameDelta(pressedChanges)
                // The mode is decided only while Pending; once another mode is chosen it stays for
                // the rest of the gesture.
                val nextMode = resolveAbsoluteMouseGestureMode(
                    currentMode = gestureMode,
                    elapsedMillis = lastEventTimeMillis - gestureStartTimeMillis,
                    pointerCount = pressedChanges.size,
                    totalDelta = lastTotalDelta,
                    touchSlop = touchSlop,
                    longPressTimeoutMillis = longPressTimeoutMillis
                )

                if (nextMode != gestureMode) {
                    gestureMode = nextMode
                    // The press is sent once, at the position before this frame's movement, and
                    // the move below then drags with the button held.
                    if (gestureMode == AbsoluteMouseGestureMode.LeftDrag && !leftButtonDown) {
                        emitAbsoluteMouseButtonEvent(
                            position = cursorPosition(),
                            videoBounds = videoBounds(),
                            button = 0,
                            pressed = true,
                            onInputEvent = onInputEvent
                        )
                        leftButtonDown = true
                    }
                }

                when (gestureMode) {
                    AbsoluteMouseGestureMode.CursorMove,
                    AbsoluteMouseGestureMode.LeftDrag -> {
                        // Only the first pressed pointer's frame delta moves the cursor, unlike
                        // the averaged delta used for classification.
                        val primaryChange = pressedChanges.first()
                        val nextPosition = moveAbsoluteCursor(
                            currentPosition = cursorPosition(),
                            delta = primaryChange.position - primaryChange.previousPosition,
                            sensitivity = sensitivity(),
                            videoBounds = videoBounds()
                        )
                        // Emitting only on an actual change avoids duplicate move events when the
                        // cursor is pinned at an edge.
                        if (nextPosition != cursorPosition()) {
                            onCursorPositionChange(nextPosition)
                            emitAbsoluteMouseMoveEvent(
                                position = nextPosition,
                                videoBounds = videoBounds(),
                                onInputEvent = onInputEvent
                            )
                        }
                        // In active modes changes are consumed so other pointer handlers see them
                        // as used; while Pending they are left unconsumed.
                        event.changes.forEach { it.consume() }
                    }

                    AbsoluteMouseGestureMode.Wheel -> {
                        // Uses the change in the average finger position since the previous event
                        // and carries the leftover part of a step into the next event.
                        val wheelResolution = consumeAbsoluteMouseWheelDelta(
                            accumulatedDeltaY = accumulatedWheelDeltaY,
                            deltaY = currentAverage.y - lastAveragePosition.y
                        )
                        accumulatedWheelDeltaY = wheelResolution.remainingDeltaY
                        if (wheelResolution.emittedSteps != 0) {
                            emitAbsoluteMouseWheelEvents(
                                position = cursorPosition(),
                                videoBounds = videoBounds(),
                                steps = wheelResolution.emittedSteps,
                                onInputEvent = onInputEvent
                            )
                        }
                        event.changes.forEach { it.consume() }
                    }

                    AbsoluteMouseGestureMode.Cancelled -> {
                        // A two-finger horizontal swipe does nothing for the rest of the gesture,
                        // but its events are still consumed.
                        event.changes.forEach { it.consume() }
                    }

                    else -> Unit
                }

                // Updated on every event, Pending ones included, so the first Wheel frame measures
                // only movement since the previous event.
                lastAveragePosition = currentAverage
            }
        }
    }
}

internal fun calculateAbsoluteMouseSpeedFactor(sensitivity: Float): Float {
    // Sensitivity 50 maps to 1x and 100 to 2x. Values under 10 clamp to 0.2x and values over 150
    // clamp to 3x.
    return (sensitivity / 50f).coerceIn(0.2f, 3f)
}

internal fun createInitialAbsoluteCursorPosition(videoBounds: VideoBounds): Offset {
    // An empty or negative-size video area has no centre, so the cursor starts at the origin.
    if (videoBounds.width <= 0f || videoBounds.height <= 0f) {
        return Offset.Zero
    }
    return Offset(
        x = videoBounds.start + (videoBounds.width / 2f),
        y = videoBounds.top + (videoBounds.height / 2f)
    )
}

/**
 * Scales the raw finger delta and clamps the result to the video rectangle, edges included.
 * Example: position (500, 225), delta (10, -4) and sensitivity 100 give (520, 217) inside bounds
 * with start 100, top 0 and size 800 by 450.
 */
internal fun moveAbsoluteCursor(
    currentPosition: Offset,
    delta: Offset,
    sensitivity: Float,
    videoBounds: VideoBounds
): Offset {
    // Zero-size bounds reset the cursor to the origin rather than moving it.
    if (videoBounds.width <= 0f || videoBounds.height <= 0f) {
        return Offset.Zero
    }

    val speedFactor = calculateAbsoluteMouseSpeedFactor(sensitivity)
    return Offset(
        x = (currentPosition.x + (delta.x * speedFactor))
            .coerceIn(videoBounds.start, videoBounds.start + videoBounds.width),
        y = (currentPosition.y + (delta.y * speedFactor))
            .coerceIn(videoBounds.top, videoBounds.top + videoBounds.height)
    )
}

/**
 * A pure classifier that stays Pending until total movement exceeds the touch slop, then chooses a
 * mode from finger count, direction and how long the touch has lasted.
 */
internal fun resolveAbsoluteMouseGestureMode(
    currentMode: AbsoluteMouseGestureMode,
    elapsedMillis: Long,
    pointerCount: Int,
    totalDelta: Offset,
    touchSlop: Float,
    longPressTimeoutMillis: Long
): AbsoluteMouseGestureMode {
    if (currentMode != AbsoluteMouseGestureMode.Pending) {
        return currentMode
    }

    val distance = totalDelta.getDistance()
    // With two or more fingers, vertical-dominant movement becomes scrolling, and
    // horizontal-dominant or equal movement cancels. Example: delta (3, 20) gives Wheel and (20,
    // 20) gives Cancelled.
    if (pointerCount >= 2) {
        if (distance <= touchSlop) {
            return AbsoluteMouseGestureMode.Pending
        }

        return if (abs(totalDelta.y) > abs(totalDelta.x)) {
            AbsoluteMouseGestureMode.Wheel
        } else {
            AbsoluteMouseGestureMode.Cancelled
        }
    }

    if (distance <= touchSlop) {
        return AbsoluteMouseGestureMode.Pending
    }

    // A single finger that stays within slop until the long-press timeout and then moves starts a
    // drag; moving earlier only moves the cursor.
    return if (elapsedMillis >= longPressTimeoutMillis) {
        AbsoluteMouseGestureMode.LeftDrag
    } else {
        AbsoluteMouseGestureMode.CursorMove
    }
}

internal fun resolveAbsoluteMouseTapButton(
    gestureMode: AbsoluteMouseGestureMode,
    pointerCount: Int,
    elapsedMillis: Long,
    distance: Float,
    tapTimeoutMillis: Long,
    touchSlop: Float
): Int? {
    // A gesture that left Pending, lasted longer than the tap limit or moved beyond slop is not a
    // tap.
    if (gestureMode != AbsoluteMouseGestureMode.Pending) {
        return null
    }

    if (elapsedMillis > tapTimeoutMillis || distance > touchSlop) {
        return null
    }

    // The returned values are button codes: 0 for one finger and 2 for two. Other counts produce
    // no click.
    return when (pointerCount) {
        2 -> 2
        1 -> 0
        else -> null
    }
}

/**
 * Converts finger travel into whole wheel steps of stepDistancePx and keeps the signed remainder.
 * Example: accumulated 10 plus delta 100 with a 48 px step gives 2 steps and 14 remaining; -60
 * alone gives -1 step and -12 remaining.
 */
internal fun consumeAbsoluteMouseWheelDelta(
    accumulatedDeltaY: Float,
    deltaY: Float,
    stepDistancePx: Float = 48f
): AbsoluteMouseWheelResolution {
    // A non-positive step would keep the loops below from ending, so it yields no steps and clears
    // the remainder.
    if (stepDistancePx <= 0f) {
        return AbsoluteMouseWheelResolution(0, 0f)
    }

    var emittedSteps = 0
    var remainingDeltaY = accumulatedDeltaY + deltaY
    while (remainingDeltaY >= stepDistancePx) {
        emittedSteps += 1
        remainingDeltaY -= stepDistancePx
    }
    while (remainingDeltaY <= -stepDistancePx) {
        emittedSteps -= 1
        remainingDeltaY += stepDistancePx
    }

    return AbsoluteMouseWheelResolution(
        emittedSteps,
        remainingDeltaY
    )
}

private fun emitAbsoluteMouseMoveEvent(
    position: Offset,
    videoBounds: VideoBounds,
    onInputEvent: (GameInputEvent) -> Unit
) {
    // VideoBounds maps the screen-pixel position into video coordinates before it is sent.
    val (videoX, videoY) = videoBounds.transformToVideoCoordinates(position.x, position.y)
    onInputEvent(GameInputEvent.MouseMove(x = videoX, y = videoY))
}

private fun emitAbsoluteMouseButtonEvent(
    position: Offset,
    videoBounds: VideoBounds,
    button: Int,
    pressed: Boolean,
    onInputEvent: (GameInputEvent) -> Unit
) {
    val (videoX, videoY) = videoBounds.transformToVideoCoordinates(position.x, position.y)
    onInputEvent(
        GameInputEvent.MouseClick(
            x = videoX,
            y = videoY,
            button = button,
            isPressed = pressed
        )
    )
}

/**
 * A tap is sent as a press followed immediately by a release at the same point.
 */
private fun emitAbsoluteMouseClickSequence(
    position: Offset,
    videoBounds: VideoBounds,
    button: Int,
    onInputEvent: (GameInputEvent) -> Unit
) {
    emitAbsoluteMouseButtonEvent(
        position = position,
        videoBounds = videoBounds,
        button = button,
        pressed = true,
        onInputEvent = onInputEvent
    )
    emitAbsoluteMouseButtonEvent(
        position = position,
        videoBounds = videoBounds,
        button = button,
        pressed = false,
        onInputEvent = onInputEvent
    )
}

private fun emitAbsoluteMouseWheelEvents(
    position: Offset,
    videoBounds: VideoBounds,
    steps: Int,
    onInputEvent: (GameInputEvent) -> Unit
) {
    val (videoX, videoY) = videoBounds.transformToVideoCoordinates(position.x, position.y)
    // Each step becomes one event. Positive steps, from fingers moving down the screen, send delta
    // -1, and upward movement sends +1.
    repeat(abs(steps)) {
        onInputEvent(
            GameInputEvent.MouseWheel(
                x = videoX,
                y = videoY,
                delta = if (steps > 0) -1 else 1
            )
        )
    }
}

private fun averageFrameDelta(changes: List<PointerInputChange>): Offset {
    // Only pointers pressed in the previous event have a meaningful previous position. Dividing by
    // their count makes two fingers moving 10 px each give 10 px, not 20.
    val tracked = changes.filter { it.previousPressed }
    if (tracked.isEmpty()) {
        return Offset.Zero
    }
    // sumOf has no Float overload, so the values are summed as Double and converted back.
    val deltaX = tracked.sumOf { (it.position.x - it.previousPosition.x).toDouble() }.toFloat() / tracked.size
    val deltaY = tracked.sumOf { (it.position.y - it.previousPosition.y).toDouble() }.toFloat() / tracked.size
    return Offset(deltaX, deltaY)
}

private fun averagePosition(changes: List<PointerInputChange>): Offset {
    // The caller passes only non-empty lists, since it returns early when no pointer is pressed.
    if (changes.isEmpty()) {
        return Offset.Zero
    }
    val averageX = changes.sumOf { it.position.x.toDouble() }.toFloat() / changes.size
    val averageY = changes.sumOf { it.position.y.toDouble() }.toFloat() / changes.size
    return Offset(averageX, averageY)
}

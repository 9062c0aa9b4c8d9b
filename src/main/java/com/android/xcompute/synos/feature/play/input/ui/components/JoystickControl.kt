/*
 * Turns touch drags into directional key press and release events for a game control overlay.
 * JoystickControl keeps the thumb offset clamped to a travel circle and normalizes it. It then
 * passes the result through resolveDirectionalJoystickActiveKeys and emits only the changes
 * against the previous key set via buildDirectionalJoystickDiffEvents. Every held key is released
 * when the drag ends or is cancelled. JoystickUI redraws from that same offset, rotating an inner
 * halo toward the thumb, and reports a halo state to the caller whenever the offset, scale or
 * opacity changes.
 */
package com.android.xcompute.synos.feature.play.input.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.android.xcompute.synos.core.model.input.GameInputEvent
import com.android.xcompute.synos.core.model.input.InputMapping
import com.limelight.R

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Resolves which mapped directional keys are active for the current joystick displacement.
 *
 * @param mapping Directional keys mapped to the four joystick quadrants.
 * @param x Normalized horizontal displacement in [-1, 1].
 * @param y Normalized vertical displacement in [-1, 1].
 * @param threshold Minimum absolute displacement required to activate a direction.
 * @return Active mapped key codes for the current directional state.
 */
internal fun resolveDirectionalJoystickActiveKeys(
    mapping: InputMapping.Directional,
    x: Float,
    y: Float,
    threshold: Float = 0.5f,
): Set<Int> {
    // The comparisons are strict, so a value of exactly ±threshold activates nothing, and a
    // centered stick yields an empty set. A diagonal activates two keys: x = 0.7, y = -0.6 gives
    // up and right. Up and down can never both be active, since y cannot be on both sides.
    val activeKeys = mutableSetOf<Int>()
    if (y < -threshold) activeKeys.add(mapping.up)
    if (y > threshold) activeKeys.add(mapping.down)
    if (x < -threshold) activeKeys.add(mapping.left)
    if (x > threshold) activeKeys.add(mapping.right)
    return activeKeys
}

/**
 * Builds press and release events from two directional key states.
 *
 * @param previousActiveKeys Directional keys that were active in the previous sample.
 * @param nextActiveKeys Directional keys that should be active after applying the new displacement.
 * @return Input events needed to transition from [previousActiveKeys] to [nextActiveKeys].
 */
internal fun buildDirectionalJoystickDiffEvents(
    previousActiveKeys: Set<Int>,
    nextActiveKeys: Set<Int>,
): List<GameInputEvent> {
    // Presses are added before releases. Identical sets produce an empty list. For example,
    // previous {up, right} and next {up} yields a single release of right.
    val events = mutableListOf<GameInputEvent>()
    (nextActiveKeys - previousActiveKeys).forEach { keyCode ->
        events.add(GameInputEvent.KeyPress(keyCode, isPressed = true))
    }
    (previousActiveKeys - nextActiveKeys).forEach { keyCode ->
        events.add(GameInputEvent.KeyPress(keyCode, isPressed = false))
    }
    return events
}

/**
 * The composable holds the gesture state and emits key events through onEvent. Drawing is
 * delegated to JoystickUI.
 */
@Composable
fun JoystickControl(
    mapping: InputMapping.Directional,
    scale: Float,
    opacity: Float,
    isVibrationEnabled: Boolean,
    onEvent: (GameInputEvent) -> Unit,
    onHaloStateChanged: (JoystickHaloState?) -> Unit = {}
) {
    // Thumb travel is radiusPx - knobRadiusPx. At scale 1 the base is 140dp, so the radius is
    // 70dp, the knob radius is 16.1dp and travel is 53.9dp (all converted to pixels).
    val baseSize = 140.dp * scale
    val containerSize = 180.dp * scale
    val density = LocalDensity.current
    val haptic = LocalHapticFeedback.current
    val radiusPx = density.run { (baseSize / 2).toPx() }
    val knobRadiusPx = radiusPx * 0.23f

    // Both values survive recomposition. activeKeys is the exact set that must later be released,
    // so it has to match what was last pressed.
    var offset by remember { mutableStateOf(Offset.Zero) }
    var activeKeys by remember { mutableStateOf(setOf<Int>()) }

    Box(
        modifier = Modifier.size(containerSize).pointerInput(isVibrationEnabled) {
            detectDragGestures(
                onDragStart = {
                    if (isVibrationEnabled) {
                        // Haptic feedback fires once per drag, at its start, and only when
                        // vibration is enabled.
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    }
                },
                onDragEnd = {
                    offset = Offset.Zero
                    onHaloStateChanged(null)
                    activeKeys.forEach { onEvent(GameInputEvent.KeyPress(it, false)) }
                    activeKeys = emptySet()
                },
                onDragCancel = {
                    offset = Offset.Zero
                    onHaloStateChanged(null)
                    activeKeys.forEach { onEvent(GameInputEvent.KeyPress(it, false)) }
                    activeKeys = emptySet()
                },
                onDrag = { change, dragAmount ->
                    change.consume()
                    val newOffset = offset + dragAmount
                    offset = if (newOffset.getDistance() > (radiusPx - knobRadiusPx)) {
                        // Scales the vector back onto the travel circle while keeping its
                        // direction. With travel 100px, an offset of (120, 160) at distance 200
                        // becomes (60, 80).
                        newOffset * ((radiusPx - knobRadiusPx) / newOffset.getDistance())
                    } else {
                        // Inside the circle the accumulated drag is used unchanged, so the
                        // normalized x and y stay within [-1, 1].
                        newOffset
                    }

                    // 归一化到 [-1, 1]，使用默认阈值 0.5
                    val x = offset.x / (radiusPx - knobRadiusPx)
                    val y = offset.y / (radiusPx - knobRadiusPx)
                    val nextActive = resolveDirectionalJoystickActiveKeys(mapping, x, y)

                    buildDirectionalJoystickDiffEvents(activeKeys, nextActive).forEach { event ->
                        onEvent(event)
                    }
                    activeKeys = nextActive
                }
            )
        },
        contentAlignment = Alignment.TopStart
    ) {
        // The thumb is drawn from the same clamped offset used for key resolution, so the visuals
        // match the emitted input.
        JoystickUI(scale, opacity, offset, onHaloStateChanged)
    }
}

/**
 * Draws the base, halo and thumb for a given offset. While the offset is non-zero, it also reports
 * a JoystickHaloState.
 */
@Composable
fun JoystickUI(
    scale: Float,
    opacity: Float,
    thumbOffset: Offset = Offset.Zero,
    onHaloStateChanged: (JoystickHaloState?) -> Unit = {}
) {
    // Repeats JoystickControl's geometry so thumbOffset is interpreted against the same travel
    // radius.
    val containerSize = 180.dp * scale
    val baseSize = 140.dp * scale
    val density = LocalDensity.current
    val radiusPx = density.run { (baseSize / 2).toPx() }
    val knobRadiusPx = radiusPx * 0.23f

    // True within 2% of the travel limit. At 53.9dp travel, that means at least about 52.8dp of
    // displacement.
    val isMaxRange = thumbOffset.getDistance() >= (radiusPx - knobRadiusPx) * 0.98f
    // Screen y grows downward, so a thumb pulled straight down, (0, 10), gives 90 degrees, and
    // straight up gives -90.
    val angle = remember(thumbOffset) {
        if (thumbOffset == Offset.Zero) 0f
        else Math.toDegrees(atan2(thumbOffset.y.toDouble(), thumbOffset.x.toDouble())).toFloat()
    }

    // 外层光环偏移计算
    val haloOffsetX = remember(thumbOffset) {
        // The halo's active position sits 170 * scale from the origin in the thumb's direction,
        // whatever the displacement. At scale 1 and 90 degrees this is about (0, 170).
        if (thumbOffset == Offset.Zero) 0f else (scale * 170f * cos(Math.toRadians(angle.toDouble()))).toFloat()
    }
    val haloOffsetY = remember(thumbOffset) {
        if (thumbOffset == Offset.Zero) 0f else (170f * scale * sin(Math.toRadians(angle.toDouble()))).toFloat()
    }

    // 状态同步
    LaunchedEffect(thumbOffset, scale, opacity) {
        // The effect relaunches on every offset, scale or opacity change. A centered thumb clears
        // the halo, just as drag end does in JoystickControl.
        if (thumbOffset == Offset.Zero) {
            onHaloStateChanged(null)
        } else {
            onHaloStateChanged(
                JoystickHaloState(
                    0f, // 静止位置
                    0f,
                    haloOffsetX, // 激活位置
                    haloOffsetY,
                    angle,
                    scale,
                    opacity,
                    isMaxRange
                )
            )
        }
    }

    // Opacity applies to the whole stack. clip = false lets the 1.7x-scaled thumb draw beyond the
    // container bounds.
    Box(
        modifier = Modifier
            .size(containerSize)
            .graphicsLayer(alpha = opacity, clip = false),
        contentAlignment = Alignment.Center
    ) {
        // The thumb starts at the center of this base box, so thumbOffset is measured from the
        // joystick center.
        Box(
            modifier = Modifier.size(baseSize),
            contentAlignment = Alignment.Center
        ) {
            // 背景箭头
            Image(
                painter = painterResource(id = R.drawable.ic_game_joy_arrow_base),
                contentDescription = null,
                modifier = Modifier.matchParentSize()
            )

            // 内光环 (激活状态)
            Image(
                painter = painterResource(id = R.drawable.ic_game_joy_inside_halo),
                contentDescription = null,
                modifier = Modifier
                    .matchParentSize()
                    .rotate(angle)
                    .alpha(if (thumbOffset == Offset.Zero) 0f else 1f)
                    .graphicsLayer(clip = true)
            )

            // 摇杆
            Image(
                painter = painterResource(id = R.drawable.ic_game_joy_thumbstick),
                contentDescription = null,
                modifier = Modifier
                    .offset { IntOffset(thumbOffset.x.toInt(), thumbOffset.y.toInt()) }
                    .size(density.run { (knobRadiusPx * 2f).toDp() })
                    .scale(1.7f)
            )
        }
    }
}

/*
 * Draws a horizontal game-menu slider and a labelled row that wraps it, mapping a float value to a
 * thumb position and mapping drags and taps back to a value. MenuSlider keeps its own pixel offset
 * for the thumb, which external values update only while no drag is running. Drags and taps write
 * that offset directly, then report the matching value through onValueChange. sliderFraction turns
 * a value into a position and offsetToValue turns a position back into a value, and both measure
 * against the same travel width of the track less one thumb width.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTheme
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTokens
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineDp
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineSp
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.ranges.ClosedFloatingPointRange

/**
 * Taps call onValueChangeFinished at once. Drags call it from onDragStopped. Optionally it gives a
 * long-press haptic pulse on each fresh press.
 */
@Composable
fun MenuSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: (() -> Unit)? = null,
    range: ClosedFloatingPointRange<Float> = 0f..100f,
    enablePressHaptic: Boolean = false,
    modifier: Modifier = Modifier
) {
    val sliderHeight = refBaselineDp(59.0625f)
    val trackHeight = refBaselineDp(12.65625f)
    val trackCornerRadius = refBaselineDp(6.328125f)
    val thumbWidth = refBaselineDp(46.40625f)
    val thumbHeight = refBaselineDp(46.40625f)
    val thumbCornerRadius = refBaselineDp(6.328125f)

    // The drag state and the tap pointerInput block are not rebuilt when only the callbacks
    // change, so they call through these holders to reach the latest lambdas.
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    val currentOnValueChangeFinished by rememberUpdatedState(onValueChangeFinished)
    val haptic = LocalHapticFeedback.current

    BoxWithConstraints(
        modifier = modifier.height(sliderHeight),
        contentAlignment = Alignment.CenterStart
    ) {
        val density = LocalDensity.current
        val safeValue = value.coerceIn(range.start, range.endInclusive)
        val trackWidthPx = with(density) { maxWidth.toPx() }
        val thumbWidthPx = with(density) { thumbWidth.toPx() }
        // The thumb travels the box width minus its own width, floored at zero when the thumb is
        // wider than the box. With a 400px box and a 60px thumb the travel is 340px, and a value
        // of 25 in 0..100 gives 0.25 × 340 = 85px.
        val availableWidthPx = max(trackWidthPx - thumbWidthPx, 0f)
        val actualThumbOffsetPx = sliderFraction(safeValue, range) * availableWidthPx
        var isDragging by remember { mutableStateOf(false) }
        // This is keyed on width and range, so the visual offset starts again from the value's
        // position when either changes and is not left at a stale pixel position.
        var visualThumbOffsetPx by remember(maxWidth, range.start, range.endInclusive) {
            mutableFloatStateOf(actualThumbOffsetPx)
        }

        // Follow external value changes unless the user is dragging the thumb.
        LaunchedEffect(actualThumbOffsetPx, availableWidthPx, isDragging) {
            // During a drag the drag deltas own the visual offset, so values echoed back by the
            // caller cannot make the thumb jump under the finger.
            if (!isDragging) {
                visualThumbOffsetPx = actualThumbOffsetPx.coerceIn(0f, availableWidthPx)
            }
        }

        // Each delta is added to the current visual offset and clamped to the track. Moving from
        // 85px by +20px gives 105px, which reports 105 / 340 × 100 ≈ 30.9.
        val dragState = rememberDraggableState { dragAmount ->
            val nextOffsetPx = (visualThumbOffsetPx + dragAmount).coerceIn(0f, availableWidthPx)
            visualThumbOffsetPx = nextOffsetPx
            currentOnValueChange(offsetToValue(nextOffsetPx, range, availableWidthPx))
        }
        val sliderModifier = Modifier
            .fillMaxWidth()
            .height(sliderHeight)
            .pointerInput(enablePressHaptic) {
                // With haptics off the handler ends at once. Keying on the flag restarts this
                // block when it is toggled.
                if (!enablePressHaptic) return@pointerInput

                // Vibrate on the first press and again on every new press after all pointers were lifted.
                awaitPointerEventScope {
                    // requireUnconsumed = false lets the press be seen even after the draggable or
                    // tap detectors have consumed it.
                    awaitFirstDown(requireUnconsumed = false)
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)

                    while (true) {
                        val event = awaitPointerEvent()
                        // Once no pointer is pressed, the loop waits for the next first down, so
                        // holding or adding fingers gives no extra pulses.
                        val allPointersUp = event.changes.none { it.pressed }
                        if (allPointersUp) {
                            awaitFirstDown(requireUnconsumed = false)
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        }
                    }
                }
            }
            .draggable(
                state = dragState,
                orientation = Orientation.Horizontal,
                onDragStarted = { isDragging = true },
                onDragStopped = {
                    isDragging = false
                    onValueChangeFinished?.invoke()
                }
            )
            .pointerInput(maxWidth, range.start, range.endInclusive) {
                // A tap centres the thumb under the finger by taking away half a thumb width. A
                // tap at x = 200 with a 60px thumb and 340px of travel gives 170px, which is 50 in
                // 0..100. Because a tap is one step, the finish callback follows straight away.
                detectTapGestures(
                    onTap = { tapOffset ->
                        val midPointPx = thumbWidthPx / 2f
                        val tappedOffsetPx = (tapOffset.x - midPointPx).coerceIn(0f, availableWidthPx)
                        visualThumbOffsetPx = tappedOffsetPx
                        currentOnValueChange(offsetToValue(tappedOffsetPx, range, availableWidthPx))
                        currentOnValueChangeFinished?.invoke()
                    }
                )
            }

        Box(
            modifier = sliderModifier,
            contentAlignment = Alignment.TopStart
        ) {
            // The track is inset by half a thumb width on each side, so its ends line up with the
            // thumb's centre at 0 and at full travel.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxWidth()
                    .padding(horizontal = thumbWidth / 2f)
                    .height(trackHeight)
                    .background(
                        color = GameMenuTheme.inactiveTrackColor,
                        shape = RoundedCornerShape(trackCornerRadius)
                    )
            )

            // The filled part starts at the same inset and is as wide as the visual offset, so it
            // ends under the thumb's centre.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = thumbWidth / 2f)
                    .width(with(density) { visualThumbOffsetPx.toDp() })
                    .height(trackHeight)
                    .background(
                        brush = GameMenuTheme.primaryGradient,
                        shape = RoundedCornerShape(trackCornerRadius)
                    )
            )

            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset {
                        // The offset lambda reads the state during layout, and the float pixel
                        // offset is rounded to whole pixels.
                        IntOffset(
                            x = visualThumbOffsetPx
                                .roundToInt(),
                            y = 0
                        )
                    }
                    .width(thumbWidth)
                    .height(thumbHeight)
                    .background(
                        color = GameMenuTokens.Colors.backgroundSliderThumb,
                        shape = RoundedCornerShape(thumbCornerRadius)
                    )
            )
        }
    }
}

/**
 * Shows a label, the rounded value and an optional end icon above a full-width MenuSlider. The
 * value, range, callbacks and haptic flag are passed through unchanged.
 */
@Composable
fun SliderRow(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: (() -> Unit)? = null,
    endIconPainter: Painter? = null,
    endIconAlpha: Float = 1f,
    enablePressHaptic: Boolean = false
) {
    val valueBoxWidth = refBaselineDp(139.21875f)
    val labelSpacer = refBaselineDp(25.3125f)
    val columnSpacing = refBaselineDp(16.875f)
    val labelSize = refBaselineSp(29.53125f)

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(columnSpacing),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives the label all width left over after the value group, and the label
            // wraps to two lines at most.
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                color = GameMenuTokens.Colors.textSliderLabel,
                fontSize = labelSize,
                textAlign = TextAlign.Start,
                lineHeight = labelSize * 1.2f,
                maxLines = 2
            )
            Spacer(modifier = Modifier.width(labelSpacer))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The shown number is rounded, so 30.9 shows as 31, while the callback still gets
                // the unrounded float.
                Text(
                    text = value.roundToInt().toString(),
                    modifier = Modifier.widthIn(min = refBaselineDp(92.8125f)),
                    color = GameMenuTokens.Colors.textSliderValue,
                    fontSize = refBaselineSp(42.1875f),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End
                )
                // The box keeps its fixed width even when there is no icon, so the value text
                // stays in the same column from row to row.
                Box(
                    modifier = Modifier.width(valueBoxWidth),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    endIconPainter?.let {
                        Image(
                            painter = it,
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = refBaselineDp(46.40625f))
                                .size(refBaselineDp(92.8125f))
                                .alpha(endIconAlpha.coerceIn(0f, 1f))
                        )
                    }
                }
            }
        }
        MenuSlider(
            value = value,
            onValueChange = onValueChange,
            onValueChangeFinished = onValueChangeFinished,
            range = range,
            enablePressHaptic = enablePressHaptic,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Maps a value to its place from 0 to 1 along the range. A span of zero or less gives 0, and
 * values outside the range are clamped. For example 25 in 0..100 gives 0.25.
 */
private fun sliderFraction(
    value: Float,
    range: ClosedFloatingPointRange<Float>
): Float {
    val span = range.endInclusive - range.start
    if (span <= 0f) return 0f
    return ((value - range.start) / span).coerceIn(0f, 1f)
}

/**
 * Does the reverse of sliderFraction. The pixel offset is divided by the travel width, clamped to
 * 0..1, and scaled into the range. Zero or negative travel returns range.start. For example 170px
 * of 340px in 0..100 gives 50.
 */
internal fun offsetToValue(
    offsetPx: Float,
    range: ClosedFloatingPointRange<Float>,
    trackWidthPx: Float
): Float {
    if (trackWidthPx <= 0f) return range.start

    val fraction = (offsetPx / trackWidthPx).coerceIn(0f, 1f)
    return range.start + (range.endInclusive - range.start) * fraction
}

/*
 * Draws a movable radial editor: a donut split into equal sectors, one per KeyBlueprint, with
 * sector 0 centred at the top and later indices running clockwise. A graphics layer shifts the
 * whole surface so its centre sits at centerOffset. Dragging the small hub reports a new centre
 * through onUpdateOffset, while dragging from a sector reports its index and start point through
 * onStartDragItem, then deltas and the end. calculateDynamicSectorIndex maps a point to a sector
 * with the same angle layout the drawing uses, both for starting a drag and for highlighting the
 * sector under dragPosition.
 */
package com.android.xcompute.synos.feature.play.editor.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.android.xcompute.synos.core.model.input.KeyBlueprint
import kotlin.math.atan2
import kotlin.math.cos

@Composable
fun GameRouletteEditor(
    items: List<KeyBlueprint>,
    dragPosition: Offset?,
    centerOffset: Offset,
    onStartDragItem: (Int, Offset) -> Unit,
    onUpdateOffset: (Offset) -> Unit,
    onDragItem: (Offset) -> Unit = {},
    onDragItemEnd: () -> Unit = {},
) {
    val outerDiameter = 200.dp
    val innerDiameter = 50.dp
    val outerRadiusPx = with(LocalDensity.current) { (outerDiameter / 2).toPx() }
    // Drags closer to the center than this distance select no sector
    val innerRadiusPx = with(LocalDensity.current) { (innerDiameter / 2).toPx() }

    // Local references to the latest centerOffset and items to avoid closure capturing stale values in gestures
    val currentCenterOffset by rememberUpdatedState(centerOffset)
    val currentItems by rememberUpdatedState(items)

    // HUB DRAG HANDLE: Allows continuous movement of the hub
    val hubModifier = Modifier
        .size(innerDiameter)
        .pointerInput(Unit) {
            // Each delta is added to the latest centerOffset, so the hub only moves if the caller
            // stores the new offset and passes it back in.
            detectDragGestures { change, dragAmount ->
                change.consume()
                // Move the hub by adding the drag delta to the current offset
                onUpdateOffset(currentCenterOffset + dragAmount)
            }
        }

    // Recalculates as soon as dragPosition, the item count or centerOffset changes
    val activeSector = remember(dragPosition, items.size, centerOffset) {
        if (dragPosition == null) return@remember -1

        // dragPosition is measured against centerOffset directly, so both must be in the same
        // coordinate space.
        val distance = (dragPosition - centerOffset).getDistance()

        if (distance < innerRadiusPx) return@remember -1

        calculateDynamicSectorIndex(dragPosition, centerOffset, items.size)
    }

    val surfaceModifier = Modifier
        .graphicsLayer {
            // Placing the layer's top-left corner one outer radius up and left of centerOffset
            // puts the donut's centre exactly on centerOffset, e.g. centre (500, 400) with a 300px
            // radius gives translation (200, 100).
            translationX = centerOffset.x - outerRadiusPx
            translationY = centerOffset.y - outerRadiusPx
        }
        .size(outerDiameter)
        .pointerInput(Unit) {
            // Pointer offsets here are local to the translated surface, so the donut centre is
            // (outerRadiusPx, outerRadiusPx). An empty list yields -1, which fails the indices
            // check and starts no drag.
            detectDragGestures(
                onDragStart = { offset ->
                    val idx = calculateDynamicSectorIndex(offset, Offset(outerRadiusPx, outerRadiusPx), currentItems.size)
                    if (idx in currentItems.indices) {
                        // The item leaves at its place on screen, the layer's coordinates.
                        onStartDragItem(idx, currentCenterOffset - Offset(outerRadiusPx, outerRadiusPx) + offset)
                    }
                },
                onDragEnd = onDragItemEnd,
                onDragCancel = onDragItemEnd,
                onDrag = { change, dragAmount ->
                    change.consume()
                    onDragItem(dragAmount)
                }
            )
        }

    Box(modifier = surfaceModifier, contentAlignment = Alignment.Center) {
        // Draw the Roulette Donut
        Canvas(modifier = Modifier.size(outerDiameter)) {
            val cx = center.x
            val cy = center.y
            // The canvas is sized to outerDiameter, so this equals outerRadiusPx.
            val outerRadius = size.minDimension / 2f
            val innerRadius = innerDiameter.toPx() / 2f

            // With no items the sector loop draws nothing, so a dashed outline and a hint placed
            // 60px below the ring stand in.
            if (items.isEmpty()) {
                drawCircle(
                    color = Color.White.copy(alpha = 0.15f),
                    radius = outerRadius,
                    style = Stroke(
                        width = 4f,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(20f, 20f))
                    )
                )
                // Use the native canvas for text so that Paint.Align.CENTER applies
                drawContext.canvas.nativeCanvas.drawText(
                    "Drag Buttons Here",
                    cx,
                    cy + outerRadius + 60f,
                    android.graphics.Paint().apply {
                        color = android.graphics.Color.GRAY
                        textSize = 34f
                        textAlign = android.graphics.Paint.Align.CENTER
                    }
                )
            }

            // coerceAtLeast(1) keeps the sweep finite when the list is empty.
            val sweep = 360f / items.size.coerceAtLeast(1)
            items.forEachIndexed { index, blueprint ->
                // Centering: i-0 is at [-90 - sweep/2, -90 + sweep/2]
                val startAngle = -90f - (sweep / 2f) + index * sweep
                val isHighlighted = index == activeSector

                drawArc(
                    color = if (isHighlighted) Color(0xFF00ADB5).copy(alpha = 0.6f) else Color(0xFF3E4347),
                    startAngle = startAngle,
                    sweepAngle = sweep,
                    useCenter = true
                )

                // Add ring border
                drawArc(
                    color = Color.White.copy(alpha = 0.2f),
                    startAngle = startAngle,
                    sweepAngle = sweep,
                    useCenter = true,
                    style = Stroke(width = 2f)
                )

                // Draw slice text label perfectly centered on startAngle + sweep/2
                val midAngle = startAngle + (sweep / 2f)
                // Labels sit halfway across the ring band, between the hub edge and the outer
                // edge.
                val textRadius = (outerRadius + innerRadius) / 2f
                // Canvas y grows downward, so positive angles turn clockwise, which matches
                // drawArc.
                val textX = cx + (textRadius * cos(Math.toRadians(midAngle.toDouble()))).toFloat()
                val textY = cy + (textRadius * kotlin.math.sin(Math.toRadians(midAngle.toDouble()))).toFloat()

                drawContext.canvas.nativeCanvas.drawText(
                    blueprint.name,
                    textX,
                    textY + 12f, // slightly lowered for vertical text centering
                    android.graphics.Paint().apply {
                        color = android.graphics.Color.WHITE
                        textSize = 36f
                        textAlign = android.graphics.Paint.Align.CENTER
                        isFakeBoldText = true
                    }
                )
            }

            // Inner hub cutout
            drawCircle(
                color = Color(0xFF2D3236),
                radius = innerRadius
            )
            drawCircle(
                color = Color.White.copy(alpha = 0.1f),
                radius = innerRadius,
                style = Stroke(width = 2f)
            )
            // Draw Center Hub Label using native canvas
            drawContext.canvas.nativeCanvas.drawText(
                "Roulette",
                cx,
                cy + 12f,
                android.graphics.Paint().apply {
                    color = android.graphics.Color.WHITE
                    textSize = 40f
                    textAlign = android.graphics.Paint.Align.CENTER
                    isFakeBoldText = true
                }
            )
        }

        // Invisible hitbox for dragging the hub
        Box(modifier = hubModifier)
    }
}

/**
 * Returns the sector under offset around center for count equal sectors, or -1 when count is 0.
 * Example with 4 sectors: a point straight right gives theta 0, shifted 90, adjusted 135, and 135
 * / 90 truncates to 1.
 */
fun calculateDynamicSectorIndex(offset: Offset, center: Offset, count: Int): Int {
    if (count == 0) return -1
    val vecX = offset.x - center.x
    val vecY = offset.y - center.y
    // atan2 gives radians in [-π, π]; with y pointing down, the angle grows clockwise like the
    // drawn arcs.
    var theta = Math.toDegrees(atan2(vecY.toDouble(), vecX.toDouble()).toFloat().toDouble()).toFloat()
    if (theta < 0f) theta += 360f // map [0, 360]

    // shift by 90 degrees because determined UI grid maps index 0 to [-90 - sweep/2, -90 + sweep/2]
    var thetaShifted = theta + 90f
    // A point straight up has theta 270, which becomes 360 and wraps to 0, the centre of sector 0.
    if (thetaShifted >= 360f) thetaShifted -= 360f

    // adjust by half sweep angle
    val sweep = 360f / count
    var thetaAdjusted = thetaShifted + (sweep / 2f)
    // Adding half a sweep moves sector 0's left edge to 0; a point just left of the top, for
    // example, gives a small positive angle and lands in sector 0.
    if (thetaAdjusted >= 360f) thetaAdjusted -= 360f

    // The clamp keeps the truncated quotient within the valid indices.
    return (thetaAdjusted / sweep).toInt().coerceIn(0, count - 1)
}

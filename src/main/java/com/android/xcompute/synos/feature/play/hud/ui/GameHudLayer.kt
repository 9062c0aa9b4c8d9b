/*
 * Draws an overlay over the play area with a network signal icon pinned top-right and a draggable
 * menu ball. The caller owns the ball's position as a per-axis fraction of the container. Each
 * drag step turns pixel deltas into fractions through moveFloatingMenu and reports the result. On
 * drag end or cancel the position goes through snapFloatingMenu, and floatingMenuOffset turns the
 * fraction back into pixels for placement.
 */
package com.android.xcompute.synos.feature.play.hud.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.android.xcompute.synos.core.model.GameNetworkStats
import com.android.xcompute.synos.feature.play.hud.components.GameMenuIcon
import com.android.xcompute.synos.feature.play.hud.components.NetworkSignalIcon

import kotlinx.coroutines.flow.StateFlow

import kotlin.math.min
import kotlin.math.roundToInt

/**
 * This is horizontally centred on the top edge; because floatingMenuOffset centres the ball on the
 * point, half the ball lies above the container and is clipped by clipToBounds.
 */
val defaultFloatingMenuPosition = Offset(x = 0.5f, y = 0f)

@Composable
fun GameHudLayer(
    networkStats: StateFlow<GameNetworkStats>,
    signalStrength: StateFlow<Int>,
    menuPosition: Offset,
    onMenuPositionChange: (Offset) -> Unit,
    onMenuDragEnd: (Offset) -> Unit,
    onBallClick: () -> Unit,
) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .clipToBounds()
    ) {
        // The ball size in pixels is used both to centre the ball and as the snap distance.
        val ballSizePx = with(LocalDensity.current) { 56.dp.toPx() }
        val safeDrawing = WindowInsets.safeDrawing
        val containerSize = Offset(constraints.maxWidth.toFloat(), constraints.maxHeight.toFloat())
        // The pointerInput block restarts only when containerSize changes, so these updated states
        // let the running gesture read the latest position and callbacks rather than those
        // captured when it started.
        val currentMenuPosition by rememberUpdatedState(menuPosition)
        val currentOnPositionChange by rememberUpdatedState(onMenuPositionChange)
        val currentOnDragEnd by rememberUpdatedState(onMenuDragEnd)
        val signalLevel by signalStrength.collectAsState()
        val sessionStats by networkStats.collectAsState()
        NetworkSignalIcon(
            signalStrength = signalLevel,
            rtt = sessionStats.rtt,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .windowInsetsPadding(safeDrawing)
                .padding(end = 8.dp),
        )
        GameMenuIcon(
            modifier = Modifier
                .align(Alignment.TopStart)
                .offset {
                    floatingMenuOffset(
                        position = currentMenuPosition,
                        containerSize = containerSize,
                        ballSizePx = ballSizePx,
                    )
                }
                .pointerInput(containerSize) {
                    // This accumulates the fractional position locally during a gesture.
                    var dragPosition = currentMenuPosition
                    // The snapped value goes to the position callback before the drag-end
                    // callback.
                    fun finishDrag() {
                        val snapped = snapFloatingMenu(dragPosition, containerSize, ballSizePx)
                        currentOnPositionChange(snapped)
                        currentOnDragEnd(snapped)
                    }
                    // The position is reloaded on each drag start so that changes made outside a
                    // drag are picked up, and snapping runs after both a drop and a cancelled
                    // gesture.
                    detectDragGestures(
                        onDragStart = { dragPosition = currentMenuPosition },
                        onDragEnd = { finishDrag() },
                        onDragCancel = { finishDrag() },
                    ) { change, dragAmount ->
                        change.consume()
                        // For example, in a 1000 px wide container, x = 0.5 dragged by +100 px
                        // becomes 0.6.
                        dragPosition = moveFloatingMenu(dragPosition, dragAmount, containerSize)
                        currentOnPositionChange(dragPosition)
                    }
                },
            onClick = onBallClick,
        )
    }
}

// Positions are fractions of the container size, clamped to [0, 1].
fun moveFloatingMenu(
    position: Offset,
    dragAmount: Offset,
    containerSize: Offset,
): Offset = Offset(
    x = if (containerSize.x > 0f) {
        (position.x + dragAmount.x / containerSize.x).coerceIn(0f, 1f)
    } else {
        // A container of zero size, as before layout, pins the axis to 0 instead of dividing by
        // zero.
        0f
    },
    y = if (containerSize.y > 0f) {
        (position.y + dragAmount.y / containerSize.y).coerceIn(0f, 1f)
    } else {
        0f
    },
)

// Snaps the menu onto the nearest edge when it lies within one ball size of it.
fun snapFloatingMenu(
    position: Offset,
    containerSize: Offset,
    ballSizePx: Float,
): Offset {
    val x = position.x.coerceIn(0f, 1f)
    val y = position.y.coerceIn(0f, 1f)
    if (containerSize.x <= 0f || containerSize.y <= 0f) {
        return Offset(x, y)
    }
    // Distances to the nearest edge are converted to pixels so that both axes compare against
    // ballSizePx.
    val horizontalDistance = min(x, 1f - x) * containerSize.x
    val verticalDistance = min(y, 1f - y) * containerSize.y
    if (min(horizontalDistance, verticalDistance) > ballSizePx) {
        return Offset(x, y)
    }
    // On a tie the top or bottom edge wins. For example, with a 1000×2000 container, a 56 px ball
    // and (0.5, 0.02), the distances are 500 and 40, so the result is (0.5, 0).
    return if (verticalDistance <= horizontalDistance) {
        // This margin keeps the ball at least half a ball from the corners along the edge, here
        // 28/1000 = 0.028. Capping it at 0.5 keeps the range valid when the container is narrower
        // than the ball.
        val margin = (ballSizePx / 2f / containerSize.x).coerceIn(0f, 0.5f)
        Offset(x.coerceIn(margin, 1f - margin), if (y <= 0.5f) 0f else 1f)
    } else {
        val margin = (ballSizePx / 2f / containerSize.y).coerceIn(0f, 0.5f)
        Offset(if (x <= 0.5f) 0f else 1f, y.coerceIn(margin, 1f - margin))
    }
}

// Pixel offset that centers the ball on the fractional position.
fun floatingMenuOffset(
    position: Offset,
    containerSize: Offset,
    ballSizePx: Float,
): IntOffset = IntOffset(
    x = (position.x * containerSize.x - ballSizePx / 2f).roundToInt(),
    y = (position.y * containerSize.y - ballSizePx / 2f).roundToInt(),
)

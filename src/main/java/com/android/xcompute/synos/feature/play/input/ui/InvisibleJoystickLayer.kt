/*
 * Turns finger drags anywhere on a full-screen Compose box into a stick vector with both axes
 * clamped to [-1, 1]. Each drag's pointer velocity is scaled by sensitivity, normalized by screen
 * density, mapped through a response curve and eased toward the target with frame-rate-independent
 * smoothing. The smoothed vector and the two coroutine jobs persist across gestures inside one
 * pointerInput block. A decay job shrinks the output while the finger rests. A glide job carries
 * the last vector after a fast release.
 */
package com.android.xcompute.synos.feature.play.input.ui

import android.os.SystemClock
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.pow
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Full-screen invisible joystick touch layer.
 *
 * Touches that start inside [excludedTouchRects] are ignored. During a drag the finger velocity is
 * mapped to a smoothed stick vector; a fast release keeps gliding and decays to 0.
 */
@Composable
fun InvisibleJoystickLayer(
    modifier: Modifier = Modifier,
    maxRadius: Dp = 70.dp,
    sensitivity: Float = 100f,
    enabled: Boolean = true,
    excludedTouchRects: List<Rect> = emptyList(),
    onInteractionStart: () -> Unit = {},
    onInteractionEnd: () -> Unit = {},
    onStickMoved: (Float, Float) -> Unit,
) {
    val density = LocalDensity.current

    // Scales the drag speed according to the sensitivity setting.
    val speedFactor = remember(sensitivity) { calculateJoystickSpeedFactor(sensitivity) }
    // The pointerInput block below is keyed only on enabled, so these updated states let its
    // long-lived coroutine read the latest callbacks, rects, speed factor and density without
    // restarting.
    val currentEnabled by rememberUpdatedState(enabled)
    val currentExcludedTouchRects by rememberUpdatedState(excludedTouchRects)
    val currentOnStickMoved by rememberUpdatedState(onStickMoved)
    val currentOnInteractionStart by rememberUpdatedState(onInteractionStart)
    val currentOnInteractionEnd by rememberUpdatedState(onInteractionEnd)
    val currentSpeedFactor by rememberUpdatedState(speedFactor)
    val currentDensity by rememberUpdatedState(density.density)

    // Runs on first composition and on every change of enabled, and acts only when it is false.
    LaunchedEffect(enabled) {
        if (!enabled) {
            currentOnStickMoved(0f, 0f)
            currentOnInteractionEnd()
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .pointerInput(enabled) {
                // A disabled layer installs no gesture loop; the key on enabled restarts this
                // block when it turns back on.
                if (!currentEnabled) return@pointerInput

                // These are shared by the drag loop, the decay job and the glide job, all on the
                // same coroutine scope.
                val velocityTracker = VelocityTracker()
                var inertiaJob: Job? = null
                var decayJob: Job? = null
                var smoothX = 0f
                var smoothY = 0f
                var lastDragTimeMs = 0L
                var lastEventUptimeMs = 0L

                coroutineScope {
                    awaitEachGesture {
                        // requireUnconsumed = false lets a down already consumed by another
                        // handler still start a gesture here.
                        val down = awaitFirstDown(requireUnconsumed = false)
                        if (!currentEnabled || currentExcludedTouchRects.any { it.contains(down.position) }) {
                            // The excluded pointer is tracked to its release without any
                            // callbacks, so its later moves cannot start a new gesture.
                            waitForPointerRelease(down.id)
                            return@awaitEachGesture
                        }

                        var interactionStarted = false
                        var lastPosition = down.position

                        try {
                            // Cancelling a glide left from the previous fast release runs that
                            // job's finally block, which emits rest and may end that earlier
                            // interaction.
                            inertiaJob?.cancel()
                            inertiaJob = null
                            velocityTracker.resetTracking()
                            smoothX = 0f
                            smoothY = 0f
                            lastDragTimeMs = SystemClock.uptimeMillis()
                            lastEventUptimeMs = 0L
                            currentOnStickMoved(0f, 0f)

                            // Example: a resting output of 0.8 halves once per 16ms tick after
                            // 40ms without movement, reaching 0.00625 on the seventh tick, where
                            // it snaps to 0.
                            decayJob?.cancel()
                            // While the finger rests without moving for more than 40ms,
                            // halve the output every frame until it reaches 0.
                            decayJob = launch {
                                while (true) {
                                    delay(16L)
                                    val elapsed = SystemClock.uptimeMillis() - lastDragTimeMs
                                    if (elapsed <= 40L) {
                                        continue
                                    }
                                    smoothX *= 0.5f
                                    smoothY *= 0.5f
                                    if (abs(smoothX) < 0.01f && abs(smoothY) < 0.01f) {
                                        smoothX = 0f
                                        smoothY = 0f
                                    }
                                    emitStickMoved(currentOnStickMoved, smoothX, smoothY)
                                }
                            }

                            while (true) {
                                val event = awaitPointerEvent()
                                // Only the pointer that went down first drives the stick, and
                                // events for other fingers are skipped.
                                val change = event.changes.firstOrNull { it.id == down.id } ?: continue
                                if (!change.pressed) break

                                val dragDelta = change.position - lastPosition
                                lastPosition = change.position
                                // Zero-distance events are skipped, so onInteractionStart fires
                                // only on the first real movement.
                                if (dragDelta == Offset.Zero) continue

                                if (!interactionStarted) {
                                    currentOnInteractionStart()
                                    interactionStarted = true
                                }

                                change.consume()

                                velocityTracker.addPosition(change.uptimeMillis, change.position)
                                // The first move of each gesture assumes one 16ms frame, because
                                // lastEventUptimeMs is reset to 0 at the gesture start.
                                val moveDt = if (lastEventUptimeMs == 0L) {
                                    16L
                                } else {
                                    change.uptimeMillis - lastEventUptimeMs
                                }
                                lastEventUptimeMs = change.uptimeMillis
                                // The decay job compares against this wall-clock uptime, so every
                                // real move postpones decay by 40ms.
                                lastDragTimeMs = SystemClock.uptimeMillis()

                                val velocity = velocityTracker.calculateVelocity()
                                val rawDragSpeed = Offset(velocity.x, velocity.y).getDistance()
                                // A zero velocity would divide by zero in the direction, so the
                                // previous smoothed vector is re-emitted unchanged.
                                if (rawDragSpeed > 0f) {
                                    val scaledSpeed = currentSpeedFactor * rawDragSpeed
                                    val deviceNormalizedSpeed = normalizeJoystickSpeedForDevice(
                                        speed = scaledSpeed,
                                        densityDpi = currentDensity,
                                    )
                                    // Example at sensitivity 100 (factor 3) and density 3: a raw
                                    // speed of 500 px/s scales to 1500, stays 1500 after
                                    // normalization and maps to 0.85.
                                    val outputSpeed = mapJoystickSpeedToOutput(deviceNormalizedSpeed)
                                    val directionX = velocity.x / rawDragSpeed
                                    val directionY = velocity.y / rawDragSpeed
                                    val speedRatio = (deviceNormalizedSpeed / 1500f).coerceIn(0f, 1f)
                                    // The base runs from 0.60 at rest to 0.95 at 1500 and above,
                                    // so faster drags track the target more tightly.
                                    val smoothingBase = 0.60f + (speedRatio * (0.95f - 0.60f))
                                    val smoothing = calculateJoystickAlpha(
                                        base = smoothingBase,
                                        dtMs = moveDt,
                                    )
                                    val targetX = directionX * outputSpeed
                                    val targetY = directionY * outputSpeed
                                    // Continuing the example: base 0.95 with a 16ms step gives
                                    // alpha 0.95, so from rest smoothX moves to 0.8075 along the
                                    // drag direction.
                                    smoothX += smoothing * (targetX - smoothX)
                                    smoothY += smoothing * (targetY - smoothY)
                                }

                                emitStickMoved(currentOnStickMoved, smoothX, smoothY)
                            }
                        } finally {
                            // This block runs on a normal lift and also when the gesture coroutine
                            // is cancelled, for example by a restart of pointerInput.
                            decayJob?.cancel()
                            decayJob = null

                            // Unlike the drag path, the release speed is not multiplied by the
                            // sensitivity factor, and a gesture with no recorded moves gives zero
                            // velocity.
                            val velocity = velocityTracker.calculateVelocity()
                            val rawReleaseSpeed = Offset(velocity.x, velocity.y).getDistance()
                            val releaseSpeed = normalizeJoystickSpeedForDevice(
                                speed = rawReleaseSpeed,
                                densityDpi = currentDensity,
                            )
                            // At density 3, the 850 threshold corresponds to a raw release speed
                            // of 850 px/s.
                            if (releaseSpeed < 850f) {
                                inertiaJob?.cancel()
                                inertiaJob = null
                                smoothX = 0f
                                smoothY = 0f
                                currentOnStickMoved(0f, 0f)
                                if (interactionStarted) currentOnInteractionEnd()
                            } else {
                                inertiaJob?.cancel()
                                // Fast release: keep the last output and let it fade out frame by frame.
                                inertiaJob = launch {
                                    var vectorX = smoothX
                                    var vectorY = smoothY
                                    try {
                                        while (true) {
                                            delay(16L)
                                            if (!currentEnabled) break
                                            // Example: 0.85 shrinking by 0.97 per tick drops below
                                            // 0.01 after 146 ticks, about 2.3 seconds.
                                            vectorX *= 0.97f
                                            vectorY *= 0.97f
                                            if (abs(vectorX) < 0.01f && abs(vectorY) < 0.01f) break
                                            emitStickMoved(currentOnStickMoved, vectorX, vectorY)
                                        }
                                    } finally {
                                        // Always end at rest, also when the glide is cancelled.
                                        currentOnStickMoved(0f, 0f)
                                        if (interactionStarted) currentOnInteractionEnd()
                                    }
                                    // This is reached only when the loop ends on its own, not when
                                    // the job is cancelled.
                                    inertiaJob = null
                                }
                            }
                        }
                    }
                }
            },
    )
}

/**
 * Divides a pixel speed by the screen density so the same physical finger speed
 * gives a similar value on different devices.
 */
fun normalizeJoystickSpeedForDevice(
    speed: Float,
    densityDpi: Float,
): Float {
    // Density values below 1 are clamped to 1. Example: speed 1500 at density 2 gives 2250, and at
    // density 3 the speed is unchanged.
    return speed / densityDpi.coerceAtLeast(1f) * 3f
}

/**
 * The curve is quadratic up to 150 (reaching 0.60), linear to 0.85 at 1500, then approaches 1
 * exponentially. Examples: 75 gives 0.15, and 2300 gives 0.85 + 0.15 × 0.632 ≈ 0.945.
 */
fun mapJoystickSpeedToOutput(speed: Float): Float {
    if (speed <= 0f) return 0f
    return when {
        speed <= 150f -> {
            val t = (speed / 150f).coerceIn(0f, 1f)
            0.60f * (t * t)
        }
        speed <= 1500f -> {
            val t = ((speed - 150f) / 1350f).coerceIn(0f, 1f)
            0.60f + (0.25f * t)
        }
        else -> {
            val t = (1f - exp(-((speed - 1500f) / 800f))).coerceIn(0f, 1f)
            0.85f + ((1f - 0.85f) * t)
        }
    }.coerceIn(0f, 1f)
}

fun calculateJoystickAlpha(
    base: Float,
    dtMs: Long,
): Float {
    // Raising the per-16ms remainder to dt/16 gives the same result as repeated 16ms steps.
    // Example: base 0.6 with dt 32 gives 1 − 0.4² = 0.84. Non-positive dt is treated as 1ms.
    return (
        1f - (1f - base.coerceIn(0f, 1f)).pow(
            dtMs.coerceAtLeast(1L).toFloat() / 16f,
        )
        ).coerceIn(0f, 1f)
}

fun calculateJoystickSpeedFactor(sensitivity: Float): Float {
    // Example mapping: sensitivity 0 gives 0.2, 50 gives 1.0, 75 gives 1.5 and 100 or more gives
    // 3.0; the curve is linear below 50 and quadratic above.
    val clamped = (sensitivity / 50f).coerceIn(0f, 2f)
    return if (clamped <= 1f) {
        0.2f + (0.8f * clamped)
    } else {
        1f + (2f * (clamped - 1f) * (clamped - 1f))
    }
}

/**
 * Consumes nothing and returns on the frame where the given pointer is no longer pressed, skipping
 * other pointers' events.
 */
private suspend fun AwaitPointerEventScope.waitForPointerRelease(
    pointerId: PointerId,
) {
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull { it.id == pointerId } ?: continue
        if (!change.pressed) return
    }
}

/** Clamps both axes to [-1, 1] before passing them to [listener]. */
internal fun emitStickMoved(
    listener: (Float, Float) -> Unit,
    x: Float,
    y: Float,
) {
    // Both axes are clamped independently, so a diagonal vector can reach (1, 1) rather than being
    // limited to unit length.
    listener(x.coerceIn(-1f, 1f), y.coerceIn(-1f, 1f))
}

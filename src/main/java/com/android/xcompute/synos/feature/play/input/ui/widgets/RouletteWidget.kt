/*
 * Draws a virtual key and, outside edit mode, turns a one-finger drag into offsets from the
 * widget's center. Each gesture calls updateRoulette as the finger moves and finishRoulette with
 * the last offset on release. It then ends with updateRoulette(null), even if the gesture is
 * cancelled.
 */
package com.android.xcompute.synos.feature.play.input.ui.widgets

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import com.android.xcompute.synos.core.model.input.VirtualKey
import com.android.xcompute.synos.feature.play.input.ui.components.VirtualKeyVisual
import com.android.xcompute.synos.feature.play.input.ui.registry.InputWidgetStrategy
import com.android.xcompute.synos.feature.play.input.ui.registry.VirtualInputScope

/**
 * Roulette Widget Strategy.
 */
object RouletteWidget : InputWidgetStrategy {
    @Composable
    override fun VirtualInputScope.Render(
        key: VirtualKey,
        isEditable: Boolean,
        opacity: Float,
        toggleHoldResetVersion: Long,
        isVibrationEnabled: Boolean
    ) {
        // In edit mode no gesture handling is attached.
        val interactionModifier = if (isEditable) {
            Modifier
        } else {
            // The gesture handler restarts when the key id or toggleHoldResetVersion changes,
            // which cancels any gesture in progress and runs its finally block.
            Modifier.pointerInput(key.id, toggleHoldResetVersion) {
                awaitEachGesture {
                    val down = awaitFirstDown(requireUnconsumed = false)
                    val center = Offset(size.width / 2f, size.height / 2f)
                    // Example: a 200x100 widget has center (100, 50), so a touch at (150, 50)
                    // gives offset (50, 0).
                    var lastActivePos = down.position - center
                    down.consume()
                    
                    updateRoulette(key.id, lastActivePos)

                    try {
                        while (true) {
                            val event = awaitPointerEvent()
                            // Only the first finger is tracked; if its change vanishes, the loop
                            // ends without finishRoulette.
                            val change = event.changes.find { it.id == down.id } ?: break
                            val currentPos = change.position
                            val finalPos = currentPos - center
                            lastActivePos = finalPos
                            change.consume()
                            // On release, the offset from the lifting event goes to finishRoulette
                            // instead of updateRoulette.
                            if (!change.pressed) {
                                finishRoulette(key.id, lastActivePos)
                                break
                            }
                            
                            updateRoulette(key.id, finalPos)
                        }
                    } finally {
                        updateRoulette(key.id, null)
                    }
                }
            }
        }

        VirtualKeyVisual(
            visuals = key.visuals,
            modifier = interactionModifier,
            opacity = opacity,
            scale = key.transform.scale
        )
    }
}

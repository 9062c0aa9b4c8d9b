/*
 * Renders one on-screen virtual key centred at a point in the viewport. In edit mode the user can
 * move and resize it with pan and pinch gestures, or select it with a tap. A custom layout step
 * centres the measured content on a supplied placement, or else on a centre derived from the key's
 * transform. Gesture code reads the latest key and callbacks through updated-state holders, clamps
 * each new transform to the viewport and reports it, then after a drag asks the roulette helper
 * whether the key was dropped there. A strategy chosen from the key's mapping draws the key, and
 * an optional badge shows a short label for keyboard mappings.
 */
package com.android.xcompute.synos.feature.play.input.ui

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.model.input.InputMapping
import com.android.xcompute.synos.core.model.input.VirtualKey
import com.android.xcompute.synos.core.model.input.VirtualKeyLayoutCalculator
import com.android.xcompute.synos.core.model.input.VirtualKeyPlacement
import com.android.xcompute.synos.core.model.input.VirtualKeyViewport
import com.android.xcompute.synos.feature.play.input.logic.InputInteractionHelper
import com.android.xcompute.synos.feature.play.input.ui.registry.VirtualInputScope
import com.android.xcompute.synos.feature.play.input.ui.registry.WidgetRegistry

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Wraps a [VirtualKey] in interaction logic (drag and tap).
 */
@Composable
fun VirtualKeyWrapper(
    scope: VirtualInputScope,
    key: VirtualKey,
    viewport: VirtualKeyViewport,
    isEditable: Boolean,
    isVibrationEnabled: Boolean,
    toggleHoldResetVersion: Long,
    opacity: Float,
    onSelectKey: (VirtualKey) -> Unit,
    onKeyUpdate: (VirtualKey) -> Unit,
    onDragStart: () -> Unit = {},
    onDragEnd: () -> Unit = {},
    activeRouletteCenter: Offset? = null,
    onDropToRoulette: (VirtualKey) -> Unit = {},
    showMappingBadge: Boolean = false,
    displayScale: Float = 1.0f,
    placement: VirtualKeyPlacement? = null
) {
    val density = LocalDensity.current
    // The pointerInput blocks are keyed only on edit mode, viewport, density and display scale, so
    // they keep running across recompositions. Reading these holders' values gives the gesture
    // code the newest key and callbacks rather than the ones captured when the coroutine started.
    val currentKey = rememberUpdatedState(key)
    val currentOnKeyUpdate = rememberUpdatedState(onKeyUpdate)
    val currentOnDragStart = rememberUpdatedState(onDragStart)
    val currentOnDragEnd = rememberUpdatedState(onDragEnd)
    val currentOnSelectKey = rememberUpdatedState(onSelectKey)
    val currentActiveRouletteCenter = rememberUpdatedState(activeRouletteCenter)
    val currentOnDropToRoulette = rememberUpdatedState(onDropToRoulette)

    val strategy = WidgetRegistry.getStrategy(key.mapping)
    // The size is estimated at the current display scale and feeds the centre calculation in the
    // layout step below.
    val keySizePx = VirtualKeyLayoutCalculator.estimateSizePx(
        key = key,
        density = density.density,
        displaySizeScale = displayScale
    )
    // Only the scale changes in this copy, to the rendered scale. It is used for drawing and for
    // the badge, while positioning still reads the key's own transform.
    val renderedKey = key.copy(
        transform = key.transform.copy(
            scale = VirtualKeyLayoutCalculator.renderedScale(
                key = key,
                displaySizeScale = displayScale
            )
        )
    )

    Box(
        modifier = Modifier
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                // A supplied placement takes priority over the computed centre.
                val center = placement?.center ?: VirtualKeyLayoutCalculator.resolveCenterPx(
                    transform = key.transform,
                    keySizePx = keySizePx,
                    viewport = viewport
                )
                layout(placeable.width, placeable.height) {
                    // Subtracting half the content size centres it on the point: a centre at (500,
                    // 300) with 100 by 60 content places it at x=450, y=270.
                    placeable.place(
                        x = (center.xPx - placeable.width / 2f).roundToInt(),
                        y = (center.yPx - placeable.height / 2f).roundToInt()
                    )
                }
            }
            .pointerInput(isEditable, viewport, density.density, displayScale) {
                if (isEditable) {
                    awaitEachGesture {
                        // With requireUnconsumed set to false, the gesture still begins when
                        // another handler has already consumed the down event.
                        awaitFirstDown(requireUnconsumed = false)
                        // Starting from a clamped copy means later comparisons and pan offsets
                        // begin from an in-bounds position, even if the stored transform lies
                        // outside the viewport.
                        var currentTransform = VirtualKeyLayoutCalculator.clampTransform(
                            transform = currentKey.value.transform,
                            keySizePx = VirtualKeyLayoutCalculator.estimateSizePx(
                                visuals = currentKey.value.visuals,
                                scale = currentKey.value.transform.scale,
                                density = density.density,
                                displaySizeScale = displayScale,
                                mapping = currentKey.value.mapping
                            ),
                            viewport = viewport
                        )
                        var isDragStarted = false
                        var hasDragged = false
                        do {
                            val event = awaitPointerEvent()
                            val pan = event.calculatePan()
                            val zoom = event.calculateZoom()
                            val hasPan = pan.getDistance() > 0f
                            // A zoom ratio within 0.001 of 1 does not count as zoom.
                            val hasZoom = abs(zoom - 1f) > 0.001f

                            if (!isDragStarted && (hasPan || hasZoom)) {
                                isDragStarted = true
                                // This runs at most once per gesture, on the first event that has
                                // pan or zoom.
                                currentOnDragStart.value()
                            }

                            if (hasPan || hasZoom) {
                                // The scale is multiplied by the zoom factor and kept in 0.5..2.0.
                                // For example, scale 1.5 with zoom 1.6 gives 2.4, which is clamped
                                // to 2.0.
                                val newScale = if (hasZoom) {
                                    (currentTransform.scale * zoom).coerceIn(0.5f, 2.0f)
                                } else {
                                    currentTransform.scale
                                }
                                // Pan pixels become fractions of the viewport: a 50 px pan on a
                                // 1000 px wide viewport adds 0.05 to x.
                                val rawTransform = currentTransform.copy(
                                    x = currentTransform.x + (pan.x / viewport.widthPx),
                                    y = currentTransform.y + (pan.y / viewport.heightPx),
                                    scale = newScale
                                )
                                // The size is re-estimated with the new scale so that the clamp
                                // bounds match the resized key.
                                val clampedTransform = VirtualKeyLayoutCalculator.clampTransform(
                                    transform = rawTransform,
                                    keySizePx = VirtualKeyLayoutCalculator.estimateSizePx(
                                        visuals = currentKey.value.visuals,
                                        scale = newScale,
                                        density = density.density,
                                        displaySizeScale = displayScale,
                                        mapping = currentKey.value.mapping
                                    ),
                                    viewport = viewport
                                )

                                // When clamping leaves the transform unchanged, for example when
                                // pushing against an edge, no update is sent. hasDragged is set
                                // only for events with pan whose clamped result actually changed.
                                if (clampedTransform != currentTransform) {
                                    if (hasPan) {
                                        hasDragged = true
                                    }
                                    currentOnKeyUpdate.value(
                                        currentKey.value.copy(transform = clampedTransform)
                                    )
                                    currentTransform = clampedTransform
                                }
                                // Only events with pan or zoom are consumed, so plain taps reach
                                // the tap detector unconsumed.
                                event.changes.forEach { it.consume() }
                            }
                        } while (event.changes.any { it.pressed })

                        // The drag-end callback fires for every gesture that started, including
                        // zoom-only ones. The roulette check runs only after a pan that moved the
                        // key.
                        if (isDragStarted) {
                            currentOnDragEnd.value()
                            if (hasDragged) {
                                // The last clamped transform is attached to the key here directly,
                                // instead of relying on the key state having received the final
                                // update.
                                InputInteractionHelper.checkRouletteDrop(
                                    draggedKey = currentKey.value.copy(transform = currentTransform),
                                    dragOffset = currentActiveRouletteCenter.value,
                                    widthPx = viewport.widthPx,
                                    heightPx = viewport.heightPx,
                                    density = density.density,
                                    onDrop = currentOnDropToRoulette.value
                                )
                            }
                        }
                    }
                }
            }
            .pointerInput(isEditable) {
                // Outside edit mode neither gesture block installs a handler, so the key takes no
                // taps or drags here.
                if (isEditable) {
                    detectTapGestures(
                        onTap = {
                            currentOnSelectKey.value(currentKey.value)
                        }
                    )
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // The strategy picked from the mapping draws the rescaled copy within the caller's input
        // scope.
        with(strategy) { scope.Render(
            key = renderedKey,
            isEditable = isEditable,
            opacity = opacity,
            toggleHoldResetVersion = toggleHoldResetVersion,
            isVibrationEnabled = isVibrationEnabled
        ) }
        // badgeLabel can be null even when badges are enabled, because the label function returns
        // null for mappings it does not label.
        val badgeLabel = if (showMappingBadge) {
            keyboardMappingBadgeLabel(renderedKey)
        } else {
            null
        }
        if (badgeLabel != null) {
            Text(
                text = badgeLabel,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(y = (-6).dp)
                    .background(Color(0xFFD8EFFE), RoundedCornerShape(3.dp))
                    .border(1.dp, Color(0xFF9DCFF2), RoundedCornerShape(3.dp))
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                color = Color(0xFF225C84),
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1
            )
        }
    }
}

/**
 * Returns null for non-keyboard mappings and for the excluded codes, so the caller shows no badge
 * for them.
 */
private fun keyboardMappingBadgeLabel(key: VirtualKey): String? {
    val mapping = key.mapping as? InputMapping.Keyboard ?: return null
    val keyCode = mapping.keyCode
    // Digits, D-pad, WASD, gamepad buttons and codes 200-299 get no badge
    if (keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 ||
        keyCode in KeyEvent.KEYCODE_DPAD_UP..KeyEvent.KEYCODE_DPAD_RIGHT ||
        keyCode == KeyEvent.KEYCODE_A ||
        keyCode == KeyEvent.KEYCODE_D ||
        keyCode == KeyEvent.KEYCODE_S ||
        keyCode == KeyEvent.KEYCODE_W ||
        keyCode in KeyEvent.KEYCODE_BUTTON_A..KeyEvent.KEYCODE_BUTTON_SELECT ||
        keyCode in 200 until 300
    ) {
        return null
    }

    // Fixed names are matched first, then letter and function-key labels are computed from the
    // code. Otherwise a non-blank display label from the binding is used, or else a fixed text
    // with the numeric code. The trailing removePrefix applies to whichever non-null label
    // results, including that fallback.
    return when {
        keyCode == KeyEvent.KEYCODE_ESCAPE -> "Esc"
        keyCode == KeyEvent.KEYCODE_ENTER -> "Enter"
        keyCode == KeyEvent.KEYCODE_SPACE -> "Space"
        keyCode == KeyEvent.KEYCODE_TAB -> "Tab"
        keyCode == KeyEvent.KEYCODE_DEL -> "Backspace"
        keyCode == KeyEvent.KEYCODE_SHIFT_LEFT -> "Shift"
        keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT -> "右 Shift"
        keyCode == KeyEvent.KEYCODE_CTRL_LEFT -> "Ctrl"
        keyCode == KeyEvent.KEYCODE_CTRL_RIGHT -> "右 Ctrl"
        keyCode == KeyEvent.KEYCODE_ALT_LEFT -> "Alt"
        keyCode == KeyEvent.KEYCODE_ALT_RIGHT -> "右 Alt"
        keyCode == KeyEvent.KEYCODE_MOVE_HOME -> "Home"
        keyCode == KeyEvent.KEYCODE_MOVE_END -> "End"
        keyCode == KeyEvent.KEYCODE_FORWARD_DEL -> "Delete"
        keyCode == KeyEvent.KEYCODE_INSERT -> "Insert"
        keyCode == KeyEvent.KEYCODE_PAGE_UP -> "PageUp"
        keyCode == KeyEvent.KEYCODE_PAGE_DOWN -> "PageDown"
        // Letter codes are consecutive, so the offset from KEYCODE_A picks the letter: KEYCODE_B
        // gives "B". A, D, S and W never reach this branch because they were excluded above.
        keyCode in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z -> ('A' + (keyCode - KeyEvent.KEYCODE_A)).toString()
        // Function-key codes are consecutive too, so KEYCODE_F5 gives "F5".
        keyCode in KeyEvent.KEYCODE_F1..KeyEvent.KEYCODE_F12 -> "F${keyCode - KeyEvent.KEYCODE_F1 + 1}"
        else -> key.bindingDisplay?.displayLabel?.takeIf { it.isNotBlank() }
            ?: "键码 ${mapping.keyCode}"
    }?.removePrefix("手柄 ")
}

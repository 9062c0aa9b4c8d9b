/*
 * Draws an on-screen D-pad made of four separately pressable keys and reports each press and
 * release, with its direction, through one optional callback. DpadButton clamps the scale, works
 * out one shared offset and places four DpadKey instances around a common center. Each key is the
 * same upward-pointing shape turned by a fixed rotation. Each DpadKey keeps its own pressed state
 * and handles touch, optional haptics and the pressed overlay. DPadUI reuses DpadButton with input
 * turned off, giving a display-only copy.
 */
package com.android.xcompute.synos.feature.play.input.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.android.xcompute.synos.core.designsystem.themes.white80
import com.limelight.R
import java.util.Locale

/** 方向键：四个独立按键（上下左右）。 */
private val BUTTON_WIDTH = 44.dp
/**
 * The key shape points up, so the height runs along the direction axis and is the value the
 * placement offset halves.
 */
private val BUTTON_HEIGHT = 54.dp
private val BUTTON_SPACE = 0.dp
private val TRIANGLE_OFFSET = 8.dp

/** Test tag identifying each D-pad segment. */
fun dpadDirectionTestTag(direction: DpadDirection): String {
    // For example, DpadDirection.UP gives "dpad_direction_up"; Locale.ROOT keeps the lowercasing
    // the same whatever the device locale is.
    return "dpad_direction_${direction.name.lowercase(Locale.ROOT)}"
}

@Composable
fun DpadButton(
    modifier: Modifier = Modifier,
    scale: Float = 1f,
    interactionEnabled: Boolean = true,
    opacity: Float = 1f,
    enableHaptic: Boolean = false,
    onDirectionEvent: ((direction: DpadDirection, pressed: Boolean) -> Unit)? = null
) {
    // A negative scale becomes 0, which shrinks every key, icon and offset to zero size rather
    // than flipping the layout.
    val clampedScale = scale.coerceAtLeast(0f)
    // At scale 1 this is 27dp, so the 54dp-tall up key spans from -54dp to 0 and its inner edge
    // meets the center; at scale 2 every value doubles.
    val pieceOffset = (BUTTON_HEIGHT / 2 + BUTTON_SPACE) * clampedScale

    // Offsets move the keys only where they are placed, so the Box measures as a single key and
    // the four pieces extend beyond its bounds.
    Box(
        modifier = modifier.wrapContentSize(),
        contentAlignment = Alignment.Center
    ) {
        // Up
        DpadKey(
            rotation = 0f,
            direction = DpadDirection.UP,
            enabled = interactionEnabled,
            opacity = opacity,
            enableHaptic = enableHaptic,
            scale = clampedScale,
            modifier = Modifier.offset(y = -pieceOffset),
            onEvent = { pressed: Boolean -> onDirectionEvent?.invoke(DpadDirection.UP, pressed) }
        )

        // Down
        DpadKey(
            rotation = 180f,
            direction = DpadDirection.DOWN,
            enabled = interactionEnabled,
            opacity = opacity,
            enableHaptic = enableHaptic,
            scale = clampedScale,
            modifier = Modifier.offset(y = pieceOffset),
            onEvent = { pressed: Boolean -> onDirectionEvent?.invoke(DpadDirection.DOWN, pressed) }
        )

        // Left
        DpadKey(
            rotation = 270f,
            direction = DpadDirection.LEFT,
            enabled = interactionEnabled,
            opacity = opacity,
            enableHaptic = enableHaptic,
            scale = clampedScale,
            modifier = Modifier.offset(x = -pieceOffset),
            onEvent = { pressed: Boolean -> onDirectionEvent?.invoke(DpadDirection.LEFT, pressed) }
        )

        // Right
        DpadKey(
            rotation = 90f,
            direction = DpadDirection.RIGHT,
            enabled = interactionEnabled,
            opacity = opacity,
            enableHaptic = enableHaptic,
            scale = clampedScale,
            modifier = Modifier.offset(x = pieceOffset),
            onEvent = { pressed: Boolean -> onDirectionEvent?.invoke(DpadDirection.RIGHT, pressed) }
        )
    }
}

/**
 * Draws one D-pad segment and turns its touches into onEvent(true) on press and onEvent(false) on
 * release.
 */
@Composable
private fun DpadKey(
    rotation: Float,
    direction: DpadDirection,
    enabled: Boolean,
    opacity: Float = 1f,
    enableHaptic: Boolean,
    scale: Float,
    modifier: Modifier = Modifier,
    onEvent: (pressed: Boolean) -> Unit
) {
    // Each key has its own state, so several directions can show as pressed at the same time.
    var pressed by remember { mutableStateOf(false) }
    val hapticFeedback = LocalHapticFeedback.current
    val pressModifier = if (enabled) {
        // enableHaptic is the restart key, so switching haptics on or off restarts the gesture
        // detector.
        Modifier.pointerInput(enableHaptic) {
            detectTapGestures(
                onPress = {
                    pressed = true
                    if (enableHaptic) {
                        // The vibration fires on touch-down, before the press is reported.
                        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    }
                    onEvent(true)
                    try {
                        // This suspends until the finger lifts or the gesture is cancelled; the
                        // finally block still clears the state and sends the release, so a key
                        // cannot stay logically held.
                        tryAwaitRelease()
                    } finally {
                        pressed = false
                        onEvent(false)
                    }
                }
            )
        }
    } else {
        // A disabled key gets no pointer handling, so it never calls onEvent.
        Modifier
    }
    // alpha comes after the input modifier and only fades drawing; the touch area is the scaled
    // 44x54 key.
    Box(
        modifier = modifier
            .size(BUTTON_WIDTH * scale, BUTTON_HEIGHT * scale)
            .rotate(rotation)
            .then(pressModifier)
            .alpha(opacity)
            .testTag(dpadDirectionTestTag(direction)),
        contentAlignment = Alignment.Center
    ) {
        // 单方向底图
        Image(
            painter = painterResource(R.drawable.game_direction_blank_normal),
            contentDescription = direction.name,
            modifier = Modifier.matchParentSize()
        )

        // Requiring enabled keeps a display-only pad from ever showing the pressed overlay.
        if (enabled && pressed) {
            Image(
                painter = painterResource(id = R.drawable.ic_game_dpad_click),
                contentDescription = null,
                modifier = Modifier.matchParentSize()
            )
        }

        // Direction triangle inside the key
        Icon(
            painter = painterResource(id = R.drawable.ic_triangle),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = TRIANGLE_OFFSET * scale)
                .size(width = 8.dp * scale, height = 5.dp * scale),
            tint = white80
        )
    }
}

@Composable
fun DPadUI(
    scale: Float = 1f,
    opacity: Float = 1f,
) {
    // No callback is passed and input is off, so this copy only shows the D-pad and never reports
    // touches.
    DpadButton(
        scale = scale,
        interactionEnabled = false,
        opacity = opacity,
    )
}

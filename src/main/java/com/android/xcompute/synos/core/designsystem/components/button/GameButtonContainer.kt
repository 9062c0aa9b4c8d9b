/*
 * Draws on-screen game controller buttons in Compose. GameButtonContainer chooses a pressed or
 * normal background drawable and a base size from the shape, then rotates, scales and fades a Box
 * that layers caller content over that background. GameTextButton and GameIconButton both go
 * through the container; the icon variant can instead skip the background and draw a plain
 * circle-sized box. formatGameButtonText reshapes labels before the text button shows them.
 */
package com.android.xcompute.synos.core.designsystem.components.button

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.limelight.R

private val RECT_BUTTON_WIDTH = 60.dp

private val RECT_BUTTON_HEIGHT = 40.dp

private val SPECIAL_RECT_BUTTON_HEIGHT = 49.dp

/**
 * Used as both width and height of the circle shape, so a circle button lays out as a 44 dp square
 * before scaling.
 */
private val CIRCLE_BUTTON_RADIUS = 44.dp

@Composable
fun GameButtonContainer(
    shape: GameButtonShape,
    isPressed: Boolean,
    rotation: Float,
    scale: Float,
    opacity: Float,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val bgRes =
        when (shape) {
            GameButtonShape.Circle ->
                if (isPressed) R.drawable.ic_game_trigger_selected
                else R.drawable.ic_game_trigger_normal

            GameButtonShape.RoundRect ->
                if (isPressed) R.drawable.ic_game_trigger_rect_selected
                else R.drawable.ic_game_trigger_rect_normal

            GameButtonShape.TopStartRect ->
                if (isPressed) R.drawable.ic_game_trigger_start_shoulder_selected
                else R.drawable.ic_game_trigger_start_shoulder_normal

            GameButtonShape.TopEndRect ->
                if (isPressed) R.drawable.ic_game_trigger_end_shoulder_selected
                else R.drawable.ic_game_trigger_end_shoulder_normal
        }
    // The base size is multiplied by scale below, so a RoundRect at scale 1.5 becomes 90 by 60 dp.
    val (width, height) =
        when (shape) {
            GameButtonShape.Circle -> CIRCLE_BUTTON_RADIUS to CIRCLE_BUTTON_RADIUS

            GameButtonShape.RoundRect -> RECT_BUTTON_WIDTH to RECT_BUTTON_HEIGHT

            GameButtonShape.TopStartRect,
            GameButtonShape.TopEndRect,
            -> RECT_BUTTON_WIDTH to SPECIAL_RECT_BUTTON_HEIGHT
        }
    // rotate is a draw-time transform, so it turns the button without changing the layout bounds
    // set by size; alpha fades the background and the content together.
    Box(
        modifier =
            modifier
                .rotate(rotation)
                .size(width * scale, height * scale)
                .alpha(opacity),
        contentAlignment = Alignment.Center,
    ) {
        // matchParentSize keeps the image from affecting the box size, and FillBounds stretches
        // the drawable to that size; content() runs after it, so content draws on top.
        Image(
            painter = painterResource(bgRes),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.FillBounds,
        )
        content()
    }
}

@Composable
fun GameTextButton(
    text: String,
    shape: GameButtonShape,
    isPressed: Boolean,
    rotation: Float,
    scale: Float = 1f,
    opacity: Float = 1f,
    modifier: Modifier = Modifier,
) {
    val displayText = formatGameButtonText(text, shape)
    GameButtonContainer(
        shape = shape,
        isPressed = isPressed,
        rotation = rotation,
        scale = scale,
        opacity = opacity,
        modifier = modifier,
    ) {
        Text(
            text = displayText,
            color = Color.White.copy(alpha = 0.75f),
            textAlign = TextAlign.Center,
            softWrap = displayText == text,
        )
    }
}

@Composable
fun GameIconButton(
    icon: Painter,
    shape: GameButtonShape,
    isPressed: Boolean,
    rotation: Float,
    scale: Float = 1f,
    opacity: Float = 1f,
    showBackground: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Without a background, shape and isPressed are ignored and the box is always the circle size,
    // 44 dp times scale on each side.
    if (!showBackground) {
        Box(
            modifier =
                modifier
                    .rotate(rotation)
                    .size(CIRCLE_BUTTON_RADIUS * scale)
                    .alpha(opacity),
            contentAlignment = Alignment.Center,
        ) {
            Image(painter = icon, contentDescription = null)
        }
        return
    }
    GameButtonContainer(
        shape = shape,
        isPressed = isPressed,
        rotation = rotation,
        scale = scale,
        opacity = opacity,
        modifier = modifier,
    ) {
        Image(painter = icon, contentDescription = null)
    }
}

// Splits a four-character label on a circular button into two lines of two characters.
fun formatGameButtonText(text: String, shape: GameButtonShape): String {
    // Counting code points rather than chars lets a character made of a surrogate pair count as
    // one, and offsetByCodePoints keeps the split from cutting such a pair; any other shape or
    // length is returned as is.
    return if (shape == GameButtonShape.Circle && text.codePointCount(0, text.length) == 4) {
        val index = text.offsetByCodePoints(0, 2)
        "${text.substring(0, index)}\n${text.substring(index)}"
    } else {
        text
    }
}

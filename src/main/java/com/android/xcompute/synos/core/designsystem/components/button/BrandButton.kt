package com.android.xcompute.synos.core.designsystem.components.button

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.android.xcompute.synos.core.designsystem.themes.black40
import com.android.xcompute.synos.core.designsystem.themes.diagonalCutShape
import com.android.xcompute.synos.core.designsystem.themes.zeroBoundaryGreen

/**
 * A customizable branded button with support for icons, backgrounds, and styled text.
 * * Features:
 * 1. Supports customizable shapes, padding, and borders via parameters.
 * 2. Supports an optional image or vector placed beneath the container color layer.
 * 3. Draws the container color over the whole button area.
 * 4. Centers the text layout structure inside that zone, limited to two lines.
 */
@Composable
fun BrandButton(
    text: String,
    onClick: () -> Unit,
    modifier:
        Modifier = Modifier,
    leadingIcon: @Composable (() -> Unit)? = null,
    backgroundImage: @Composable (() -> Unit)? = null,
    shape: Shape = diagonalCutShape,
    containerColor: Color = black40,
    contentColor: Color = zeroBoundaryGreen,
    border: BorderStroke? = BorderStroke(0.5.dp, Color.Black),
    contentPadding: PaddingValues = PaddingValues(horizontal = 24.dp, vertical = 5.dp),
    textStyle: TextStyle =
        MaterialTheme.typography.labelLarge.copy(
            fontWeight = FontWeight.Black),
    height: Dp = 32.dp,
) {
    // Apply minimum height, clipping, optional border and click handling
    val interactionModifier = modifier
        .heightIn(min = height)
        .clip(shape)
        .then(
            if (border != null) Modifier.border(border, shape) else Modifier
        ).clickable(
            role = Role.Button,
            onClick = onClick,
        )

    // Children draw in order, so later boxes cover earlier ones. Clipping comes before the border
    // and click handler, so every layer and the press ripple stay inside the shape.
    Box(
        modifier = interactionModifier,
        contentAlignment = Alignment.Center,
    ) {
        // 1. Background zone containing the optional image
        if (backgroundImage != null) {
            // matchParentSize does not add to the measured size, so the Row alone sets the button
            // size and the image only fills it.
            Box(
                modifier = Modifier.matchParentSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // Drawn first so the container colour layer tints it. A fully opaque
                // containerColor hides the image completely.
                backgroundImage()
            }
        }

        // 2. Container color layer drawn over the background image
        Box(
            modifier =
                Modifier
                    .matchParentSize()
                    .background(containerColor),
        )

        // 3. Centered Button Content Layout
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            // Repeating the minimum height here centres the content within at least the full
            // button height. fillMaxWidth makes the button as wide as its parent allows.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = height)
                    .padding(contentPadding),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The spacer exists only with an icon, so text without one stays exactly centred.
                if (leadingIcon != null) {
                    leadingIcon()
                    Spacer(modifier = Modifier.width(6.dp))
                }

                // The text takes contentColor only when textStyle has no colour of its own. Text
                // longer than two lines is cut off.
                Text(
                    text = text,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    style = textStyle,
                )
            }
        }
    }
}

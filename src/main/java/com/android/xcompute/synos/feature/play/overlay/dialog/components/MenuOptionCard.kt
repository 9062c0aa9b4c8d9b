/*
 * Draws a clickable option card: a fixed-width, minimum-height rounded box holding a centred
 * column of icon, gap and label, with optional badge slots layered over its top corners. The
 * single isSelected flag drives every visual difference between states (text colour, border brush,
 * background, icon opacity and font weight), so callers switch states by recomposing with a new
 * flag. Taps go straight to onClick. Sizes pass through refBaselineDp and refBaselineSp.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTheme
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTokens.Colors
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineDp
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineSp

/**
 * Selectable option card with an icon, a label and optional corner badges.
 * Adds selected/unselected visual states.
 */
@Composable
fun MenuOptionCard(
    label: String,
    iconPainter: Painter,
    iconColorFilter: ColorFilter? = null,
    iconModifier: Modifier = Modifier
        .size(refBaselineDp(139.21875f), refBaselineDp(105.46875f)),
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    /** Optional badge slot drawn at top-right. */
    topRightBadge: (@Composable () -> Unit)? = null,
    /** Optional badge slot drawn at top-left. */
    topLeftBadge: (@Composable () -> Unit)? = null,
) {
    // One shape is shared by the background and the border, so the fill and the outline follow the
    // same rounded corners.
    val shape = RoundedCornerShape(refBaselineDp(8.4375f))

    val contentColor = if (isSelected) Colors.textOptionCardSelected else Colors.textOptionCardUnselected
    val borderBrush = if (isSelected) GameMenuTheme.optionCardBorder else SolidColor(Colors.optionCardBorderIdle)
    val backgroundColor = if (isSelected) Colors.backgroundOptionCardSelected else GameMenuTheme.backgroundOptionCard
    // Unselected icons are drawn at 82% opacity. The alpha is chained after the caller's
    // iconModifier, so passing a custom modifier keeps the dimming.
    val iconAlpha = if (isSelected) 1f else 0.82f

    // Width is fixed but height has only a minimum, so a two-line label can make the card taller.
    // The background is applied before the border, so the outline draws over the fill.
    Box(
        modifier = modifier
            .width(refBaselineDp(221.48438f))
            .heightIn(min = refBaselineDp(253.125f))
            .background(backgroundColor, shape)
            .border(refBaselineDp(0.73828125f), borderBrush, shape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Top padding (12.65625) is slightly larger than the side and bottom padding (10.546875).
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = refBaselineDp(10.546875f),
                    top = refBaselineDp(12.65625f),
                    end = refBaselineDp(10.546875f),
                    bottom = refBaselineDp(10.546875f),
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // With a null contentDescription the icon carries no accessibility label, leaving the
            // text below to describe the option.
            Image(
                painter = iconPainter,
                contentDescription = null,
                modifier = iconModifier.alpha(iconAlpha),
                colorFilter = iconColorFilter,
            )

            Spacer(modifier = Modifier.height(refBaselineDp(16.875f)))

            // Line height is 1.15 times the font size, e.g. 27.421875 × 1.15 ≈ 31.54 in baseline
            // units. Labels beyond two lines are cut off. Full width lets the centring span the
            // padded card.
            Text(
                text = label,
                modifier = Modifier.fillMaxWidth(),
                color = contentColor,
                fontSize = refBaselineSp(27.421875f),
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = refBaselineSp(27.421875f) * 1.15f,
                maxLines = 2,
            )
        }

        // The badges are declared after the Column, so they draw above the icon and label.
        if (topRightBadge != null) {
            // The shift is 8.4375 right and 8.4375 up, equal to the corner radius.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    // Push the badge partly outside the card's top-right corner.
                    .offset(x = refBaselineDp(8.4375f), y = refBaselineDp(-8.4375f)),
            ) {
                topRightBadge()
            }
        }

        if (topLeftBadge != null) {
            // Unlike the top-right badge, this one has no offset and stays inside the card's
            // top-left corner.
            Box(modifier = Modifier.align(Alignment.TopStart)) {
                topLeftBadge()
            }
        }
    }
}

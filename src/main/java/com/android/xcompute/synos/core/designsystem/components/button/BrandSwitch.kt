/*
 * Draws a two-state toggle as a parallelogram track with a sliding parallelogram thumb. The caller
 * owns the checked state and gets the inverted value back on tap, so the switch keeps only the
 * animated thumb position derived from that state.
 */
package com.android.xcompute.synos.core.designsystem.components.button

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.android.xcompute.synos.core.designsystem.themes.Gradient
import com.android.xcompute.synos.core.designsystem.themes.ParallelogramShape

@Composable
fun BrandSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    width: Dp = 49.dp,
    height: Dp = 25.dp,
    thumbWidth: Dp = 25.dp,
    thumbHeight: Dp = 20.dp,
    padding: Dp = 4.dp,
    thumbColor: Color = Color.White,
    checkedTrackBrush: Brush = Gradient.primaryGradient,
    uncheckedTrackBrush: Brush = Gradient.switchTrackGradient,
) {
    // With the defaults, the thumb sits at 4dp when unchecked and at 49 - 25 - 4 = 20dp when
    // checked. Either way it keeps the padding gap from the track edge, and changes in checked
    // animate between the two offsets.
    val thumbOffset by animateDpAsState(
        targetValue = if (checked) width - thumbWidth - padding else padding,
        label = "thumbOffset",
    )

    val trackBrush = if (checked) checkedTrackBrush else uncheckedTrackBrush

    // The shape is clipped before the brush is applied, so the gradient fills only the
    // parallelogram. When disabled, clicks are ignored and the switch is drawn at 0.48 alpha. Taps
    // show no visual indication.
    Box(
        modifier = modifier
            .size(width = width, height = height)
            .alpha(if (enabled) 1f else 0.48f)
            .clip(ParallelogramShape(15f))
            .background(trackBrush)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = enabled,
                onClick = { onCheckedChange(!checked) },
            ),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The start padding carries the animated offset. CenterStart centres the 20dp thumb in the
        // 25dp track, leaving 2.5dp above and below it.
        Box(
            modifier = Modifier
                .padding(start = thumbOffset)
                .size(width = thumbWidth, height = thumbHeight)
                .clip(ParallelogramShape(15f))
                .background(thumbColor),
        )
    }
}

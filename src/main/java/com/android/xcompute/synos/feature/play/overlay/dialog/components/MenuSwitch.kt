/*
 * Draws a labelled on/off toggle row for the overlay menu: SwitchRow lays out a label beside
 * MenuSwitch, which draws a rounded track with a sliding thumb. No toggle state is held here; the
 * caller passes checked, receives the flipped value through onCheckedChange, and must supply the
 * new value for the thumb to move. All sizes pass through refBaselineDp or refBaselineSp.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign

import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTheme
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTokens
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineDp
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineSp

@Composable
internal fun SwitchRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight(1f) gives the label all width left over by the spacer and switch, so long
        // text wraps to at most two lines rather than pushing the switch aside.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = GameMenuTokens.Colors.textSwitchLabel,
            fontSize = refBaselineSp(29.53125f),
            textAlign = TextAlign.Start,
            lineHeight = refBaselineSp(29.53125f) * 1.2f,
            maxLines = 2,
        )
        Spacer(Modifier.width(refBaselineDp(25.3125f)))
        MenuSwitch(
            checked = checked,
            onCheckedChange = onCheckedChange,
        )
    }
}

@Composable
private fun MenuSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val width = refBaselineDp(109.6875f)
    val trackHeight = refBaselineDp(59.0625f)
    val cornerRadius = refBaselineDp(10.546875f)
    val thumbWidth = refBaselineDp(44.296875f)
    val thumbHeight = refBaselineDp(44.296875f)
    val offCornerRadius = refBaselineDp(10.546875f)
    val thumbCornerRadius = refBaselineDp(8.4375f)
    // The thumb rests offCornerRadius from the start when off, and the same gap from the end when
    // on. In baseline units that is 10.546875 versus 109.6875 − 44.296875 − 10.546875 = 54.84375;
    // animateDpAsState slides between the two when checked changes.
    val thumbOffset =
        animateDpAsState(
            targetValue = if (checked) width - thumbWidth - offCornerRadius else offCornerRadius,
            label = "menuSwitchThumbOffset",
        )
    val trackBrush = if (checked) GameMenuTheme.switchTrackGradient else GameMenuTokens.Brushes.switchTrackOff
    // Remembered so the same source survives recomposition; with indication = null no press ripple
    // is drawn.
    val interactionSource = remember { MutableInteractionSource() }
    // Clipping before background keeps the brush inside the rounded corners, and a tap anywhere on
    // the track reports !checked without changing anything locally.
    Box(
        modifier =
            modifier
                .size(width, trackHeight)
                .clip(RoundedCornerShape(cornerRadius))
                .background(trackBrush)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                ) { onCheckedChange(!checked) },
        contentAlignment = Alignment.CenterStart,
    ) {
        // CenterStart centres the thumb vertically, leaving (59.0625 − 44.296875) / 2 = 7.3828125
        // baseline units above and below, while the animated start padding sets its horizontal
        // position.
        Box(
            modifier =
                Modifier
                    .padding(start = thumbOffset.value)
                    .size(thumbWidth, thumbHeight)
                    .clip(RoundedCornerShape(thumbCornerRadius))
                    .background(GameMenuTokens.Colors.backgroundSwitchThumb),
        )
    }
}

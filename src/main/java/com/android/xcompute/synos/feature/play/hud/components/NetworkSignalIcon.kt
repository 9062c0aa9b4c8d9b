/*
 * Draws a fixed-size 73×30 dp rounded pill for the play HUD that reports network quality. When rtt
 * is exactly 0.0, it shows only a red warning text. Otherwise it shows a signal icon chosen by
 * signalStrength, then the round-trip time as whole milliseconds. The text color is picked from
 * the same strength. signalStrength also picks a localized description, which becomes the icon's
 * content description.
 */
package com.android.xcompute.synos.feature.play.hud.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.themes.colorCCFF00
import com.android.xcompute.synos.core.designsystem.themes.colorED4245
import com.android.xcompute.synos.core.designsystem.themes.colorFFA012
import com.limelight.R

@Composable
fun NetworkSignalIcon(
    signalStrength: Int, // 0-5: 无、差、较差、中等、良好、优秀
    rtt: Double = 0.0,
    modifier: Modifier = Modifier
) {
    // Any value outside 0 to 5, such as -1 or 6, falls back to the generic description instead of
    // failing.
    val description = when (signalStrength) {
        0 -> stringResource(R.string.network_signal_none)
        1 -> stringResource(R.string.network_signal_bad)
        2 -> stringResource(R.string.network_signal_poor)
        3 -> stringResource(R.string.network_signal_fair)
        4 -> stringResource(R.string.network_signal_good)
        5 -> stringResource(R.string.network_signal_excellent)
        else -> stringResource(R.string.network_signal_generic)
    }

    val height = 30.dp
    val paddingEnd = 0.dp
    val paddingStart = 0.dp
    val iconOffsetY = 0.dp
    // The offset comes after size and padding but before background, so the pill and its
    // background are drawn 15 dp lower while the layout slot stays in place.
    val offsetY = 15.dp

    // This is an exact equality test, so an rtt of 0.4 takes the else branch and shows "0ms".
    if (rtt == 0.0) {
        // No round-trip time measured yet: show only the warning text
        Row(
            modifier = modifier
                .size(73.dp, height)
                .padding(start = paddingStart, end = paddingEnd)
                .offset(y = offsetY)
                .background(
                    color = Color(0x16121C33),
                    shape = RoundedCornerShape(16.dp)
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.poor_network_signal),
                modifier = Modifier.padding(start = 2.dp),
                color = colorED4245,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
    } else {
        Row(
            modifier = modifier
                .size(73.dp, height)
                .padding(start = paddingStart, end = paddingEnd)
                .offset(y = offsetY)
                .background(
                    color = Color(0x16121C33),
                    shape = RoundedCornerShape(16.dp)
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .offset(y = iconOffsetY),
                contentAlignment = Alignment.Center
            ) {
                // Strengths 1 and 0, negatives and values above 5 all use the bad icon. A strength
                // of 0 reaches here only when rtt is nonzero.
                val iconResId = when (signalStrength) {
                    5 -> R.drawable.ic_network_excellent
                    4 -> R.drawable.ic_network_good
                    3 -> R.drawable.ic_network_fair
                    2 -> R.drawable.ic_network_poor
                    else -> R.drawable.ic_network_bad
                }
                // Color.Unspecified leaves the vector drawable's own colors untouched, so each
                // icon keeps its built-in coloring.
                Icon(
                    imageVector = ImageVector.vectorResource(id = iconResId),
                    contentDescription = description,
                    tint = Color.Unspecified
                )
            }
            Spacer(modifier = Modifier.width(2.dp))
            // The buckets are coarser than the icons: 3, 4 and 5 share colorCCFF00, 2 alone gets
            // colorFFA012, and everything else, including out-of-range values, gets colorED4245.
            val color = when {
                signalStrength >= 3 -> colorCCFF00
                signalStrength == 2 -> colorFFA012
                else -> colorED4245
            }
            // toInt truncates toward zero, so an rtt of 48.9 is shown as "48ms".
            Text(
                text = "${rtt.toInt()}ms",
                modifier = Modifier.padding(start = 2.dp),
                color = color,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/*
 * Holds shared gradient brushes built from fixed colour lists; most are horizontal or vertical,
 * one is linear with infinite endpoints and one uses explicit colour stops. Being an object, its
 * brushes are built once on first access and then reused.
 */
package com.android.xcompute.synos.core.designsystem.themes

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object Gradient {
    val primaryGradient =
        Brush.horizontalGradient(
            listOf(
                Color(0xFF5000B1),
                Color(0xFF7708FF),
            ),
        )

    /**
     * Both colours carry alpha 0x80, roughly half opacity, so whatever lies under the track shows
     * through.
     */
    val switchTrackGradient =
        Brush.horizontalGradient(
            listOf(
                Color(0x800FDDF9), Color(0x807708FF),
            ),
        )

    val switchCheckedGradient =
        Brush.horizontalGradient(
            listOf(
                Color(0xFF0A3E9D), Color(0xFF7D29D6),
            ),
        )

    private val ProgressBarGradient =
        Brush.horizontalGradient(
            listOf(
                Color(0xFF3F32B8), Color(0xFF782AD1),
            ),
        )

    private val TopicBackgroundGradient =
        Brush.verticalGradient(
            listOf(
                Color(0xFF0C0C0C), Color(0xFF7D39EB),
            ),
        )
    /**
     * Compose resolves infinite offsets against the drawing size, so this runs from the
     * bottom-left corner (black) to the top-right corner (transparent) at any size.
     */
    val profileCoverGradient =
        Brush.linearGradient(
            colors = listOf(Color.Black, Color.Transparent),
            start = Offset(0f, Float.POSITIVE_INFINITY),
            end = Offset(Float.POSITIVE_INFINITY, 0f),
        )

    private val LoginSocialGradient =
        Brush.horizontalGradient(
            listOf(
                Color(0xFF3731EF).copy(alpha = 0.49f),
                Color.White.copy(alpha = 0.64f),
                Color(0xFF653EAE).copy(alpha = 0.34f),
            ),
        )

    /**
     * The tint sits in the top 40 percent: it blends from the light colour at 0.0 to white at 0.4
     * and stays white to the bottom.
     */
    private val CardGradient =
        Brush.verticalGradient(
            0.0f to Color(0xFFE4E7FF),
            0.4f to Color(0xFFFFFFFF),
            1.0f to Color(0xFFFFFFFF),
        )
}

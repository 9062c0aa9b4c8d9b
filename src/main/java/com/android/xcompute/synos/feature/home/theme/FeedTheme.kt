/*
 * Defines gradient brushes as object-level values, created once when FeedTheme is first accessed.
 */
package com.android.xcompute.synos.feature.home.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object FeedTheme {
    private val CreateButtonGradient: Brush = Brush.horizontalGradient(
        colors = listOf(
            Color(0xFFC6FF33).copy(alpha = 0.25f),
            Color(0xFFB8FF00),
            Color(0xFF745BFF),
        ),
    )

    /**
     * Runs top to bottom from opaque black to fully transparent black.
     */
    val PostHeaderGradient: Brush =
        Brush.verticalGradient(colors = listOf(Color.Black, Color.Black.copy(alpha = 0f)))
}

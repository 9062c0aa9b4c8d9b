/*
 * Outlines a rectangle with diagonal cuts at its top-left and bottom-right corners, for use
 * wherever Compose accepts a Shape. The Dp cut sizes are converted to pixels with the density
 * passed to each createOutline call.
 */
package com.android.xcompute.synos.core.designsystem.themes

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

class CutCornerTicketShape(
    private val topLeftCut: Dp,
    private val bottomRightCut: Dp
) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val topLeftPx = with(density) { topLeftCut.toPx() }
        val bottomRightPx = with(density) { bottomRightCut.toPx() }

        val path = Path().apply {
            // Walks clockwise starting just past the top-left cut; for a 100x50 box with 10px cuts
            // the points are (10,0), (100,0), (100,40), (90,50), (0,50), (0,10).
            moveTo(topLeftPx, 0f)
            lineTo(size.width, 0f)
            lineTo(size.width, size.height - bottomRightPx)
            lineTo(size.width - bottomRightPx, size.height)
            lineTo(0f, size.height)
            lineTo(0f, topLeftPx)
            close()
        }
        return Outline.Generic(path)
    }
}

/*
 * Defines reusable shapes: fixed rounded and cut-corner shapes, path shapes drawn in the layout's
 * pixel size, and a parallelogram factory. CutCornerShape arguments run topStart, topEnd,
 * bottomEnd, bottomStart, so the diagonal cuts pair topStart with bottomEnd.
 */
package com.android.xcompute.synos.core.designsystem.themes

import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp
import kotlin.math.tan

val RoundedCornerShape2dp = RoundedCornerShape(2.dp)
private val RoundedCornerShape4dp = RoundedCornerShape(4.dp)
private val RoundedCornerShape12dp = RoundedCornerShape(12.dp)
val diagonalCutShape = CutCornerShape(8.dp, 0.dp, 8.dp, 0.dp)
val dialogCutShape = CutCornerShape(16.dp, 0.dp, 16.dp, 0.dp)
private val BottomEndCutShape = CutCornerShape(0.dp, 0.dp, 8.dp, 0.dp)
private val CloseButtonBackgroundShape =
    GenericShape { size, _ ->
        val controlPointOffset = size.height * 0.3f
        moveTo(0f, 0f)
        lineTo(size.width, 0f)
        lineTo(size.width, size.height - controlPointOffset)
        lineTo(0f, size.height)
        close()
    }
val topStartCutShape = CutCornerShape(8.dp, 0.dp, 0.dp, 0.dp)
val skuCardShape = CutCornerShape(0.dp, 8.dp, 0.dp, 0.dp)
val skuListBackgroundShape = CutCornerShape(0.dp, 16.dp, 0.dp, 0.dp)
private val SelectedMarkTriangleShape =
    GenericShape { size, _ ->
        val w = size.width
        val h = size.height

        // Right triangle over the top-right half: down the right edge, then a diagonal back to the
        // origin, closing along the top.
        moveTo(w, 0f)
        lineTo(w, h)
        lineTo(0f, 0f)
        close()
    }
val ticketDialogShape = CutCornerTicketShape(33.dp, 34.dp)
val ticketButtonShape = CutCornerTicketShape(6.dp, 7.dp)

// The horizontal slant of each side follows from the angle given in degrees.
fun ParallelogramShape(angle: Float): GenericShape =
    GenericShape { size, _ ->
        val offset = (size.height * tan(Math.toRadians(angle.toDouble()))).toFloat()
        moveTo(offset, 0f)
        lineTo(size.width, 0f)
        lineTo(size.width - offset, size.height)
        lineTo(0f, size.height)
        close()
    }

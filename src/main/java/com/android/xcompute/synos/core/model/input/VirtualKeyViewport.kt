/*
 * Holds a viewport's width and height in pixels, plus optional insets, edge padding, layout size
 * and two percentage values, all defaulting to zero.
 */
package com.android.xcompute.synos.core.model.input

data class VirtualKeyViewport(
    val widthPx: Float,
    val heightPx: Float,
    val insetLeftPx: Float = 0f,
    val insetTopPx: Float = 0f,
    val insetRightPx: Float = 0f,
    val insetBottomPx: Float = 0f,
    val edgePaddingPx: Float = 0f,
    val layoutWidthPx: Float = 0f,
    val layoutHeightPx: Float = 0f,
    val invalidAreaWidthPercent: Float = 0f,
    val centerXOffsetPercent: Float = 0f
)

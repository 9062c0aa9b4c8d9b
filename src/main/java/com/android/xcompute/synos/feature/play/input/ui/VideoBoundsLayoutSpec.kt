package com.android.xcompute.synos.feature.play.input.ui

/**
 * The video rect as a box offset and size in px, never negative.
 */
internal data class VideoBoundsLayoutSpec(
    val offsetX: Float,
    val offsetY: Float,
    val width: Float,
    val height: Float,
)

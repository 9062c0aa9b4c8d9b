package com.android.xcompute.synos.core.model.input

/**
 * Defines the physical representation of a key on the screen.
 */
data class KeyTransform(
    val x: Float,
    val y: Float,
    val scale: Float = 1f,
)

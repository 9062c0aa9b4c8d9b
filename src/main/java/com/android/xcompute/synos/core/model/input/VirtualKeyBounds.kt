/*
 * Pixel rectangle for a virtual key, with an overlap test.
 */
package com.android.xcompute.synos.core.model.input

data class VirtualKeyBounds(
    val leftPx: Float,
    val topPx: Float,
    val rightPx: Float,
    val bottomPx: Float,
) {
    /**
     * Strict comparisons mean shared edges never overlap at gapPx 0; gapPx 3 lets rightPx 10 reach
     * other.leftPx 12.
     */
    fun overlaps(other: VirtualKeyBounds, gapPx: Float = 0f): Boolean =
        leftPx < other.rightPx + gapPx &&
            rightPx > other.leftPx - gapPx &&
            topPx < other.bottomPx + gapPx &&
            bottomPx > other.topPx - gapPx
}

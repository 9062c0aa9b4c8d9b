/*
 * Checks that resolveRelativeMouseDelta turns a swipe offset into whole mouse counts and hands
 * back the fraction it did not send, for the caller to pass into the next step.
 */
package com.android.xcompute.synos.feature.play.input.ui

import androidx.compose.ui.geometry.Offset
import org.junit.Assert.assertEquals
import org.junit.Test

class RelativeMouseDeltaTest {
    @Test
    fun fractionsCarryOverToTheNextSwipeStep() {
        // Sensitivity 50 gives a factor of 3 counts per px on a 1920 px video.
        val first = resolveRelativeMouseDelta(0f, 0f, Offset(0.5f, -0.5f), 50f, Offset(1f, 1f))
        // Trace: 0.5 px × 3 = 1.5, sent as 1 with 0.5 kept. Then 0.5 + 1.5 = 2, sent as 2, for 3
        // in all. Y mirrors this with negative signs.
        val second = resolveRelativeMouseDelta(first.remainingX, first.remainingY, Offset(0.5f, -0.5f), 50f, Offset(1f, 1f))

        assertEquals(1, first.dx)
        assertEquals(-1, first.dy)
        assertEquals(3, first.dx + second.dx)
        assertEquals(-3, first.dy + second.dy)
    }
}

package com.android.xcompute.synos.core.billing

import com.android.xcompute.synos.core.billing.PlaytimePricingKt.estimatePlayHoursFromTokens
import com.android.xcompute.synos.core.billing.PlaytimePricingKt.estimatePlayMinutesFromTokens
import org.junit.Assert.assertEquals
import org.junit.Test

class PlaytimePricingTest {
    @Test
    fun playtimeCountsWholeMinutesAndClampsBadInput() {
        assertEquals(2, estimatePlayMinutesFromTokens(125, 60))
        // Hours come from the whole minutes, not from the raw token count.
        assertEquals(2 / 60.0, estimatePlayHoursFromTokens(125, 60), 1e-9)
        assertEquals(0, estimatePlayMinutesFromTokens(-10, 60))
        // A zero rate from the server must not divide by zero.
        assertEquals(30, estimatePlayMinutesFromTokens(30, 0))
    }
}

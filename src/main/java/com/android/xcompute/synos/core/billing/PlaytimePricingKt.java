package com.android.xcompute.synos.core.billing;

import kotlin.ranges.RangesKt;

public abstract class PlaytimePricingKt {
    // Negative token counts count as zero; the rate is kept at least 1 to avoid dividing by zero.
    public static final int estimatePlayMinutesFromTokens(int tokens, int tokensPerMinute) {
        return RangesKt.coerceAtLeast(tokens, 0) / RangesKt.coerceAtLeast(tokensPerMinute, 1);
    }

    /**
     * Hours come from whole minutes. 125 tokens at 60 per minute gives 2 minutes, and 2 / 60.0 is
     * about 0.033 hours.
     */
    public static final double estimatePlayHoursFromTokens(int tokens, int tokensPerMinute) {
        return estimatePlayMinutesFromTokens(tokens, tokensPerMinute) / 60.0d;
    }
}

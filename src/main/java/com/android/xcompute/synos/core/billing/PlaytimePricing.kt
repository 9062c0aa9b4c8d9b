package com.android.xcompute.synos.core.billing

// Negative token counts count as zero; the rate is kept at least 1 to avoid dividing by zero.
fun estimatePlayMinutesFromTokens(tokens: Int, tokensPerMinute: Int): Int {
    return tokens.coerceAtLeast(0) / tokensPerMinute.coerceAtLeast(1)
}

/**
 * Hours come from whole minutes. 125 tokens at 60 per minute gives 2 minutes, and 2 / 60.0 is
 * about 0.033 hours.
 */
fun estimatePlayHoursFromTokens(tokens: Int, tokensPerMinute: Int): Double {
    return estimatePlayMinutesFromTokens(tokens, tokensPerMinute) / 60.0
}

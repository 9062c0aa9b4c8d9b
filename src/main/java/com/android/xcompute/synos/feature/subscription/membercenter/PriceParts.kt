/*
 * Holds a price as separate currency and amount strings.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

internal data class PriceParts(
    val currency: String,
    val amount: String,
)

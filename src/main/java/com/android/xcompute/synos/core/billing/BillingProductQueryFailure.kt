/*
 * Holds one failed product-details query, with its billing response code and an optional status
 * code.
 */
package com.android.xcompute.synos.core.billing

data class BillingProductQueryFailure(
    val productId: String,
    val productType: String,
    val statusCode: Int?,
    val billingResponseCode: Int,
    val debugMessage: String,
)

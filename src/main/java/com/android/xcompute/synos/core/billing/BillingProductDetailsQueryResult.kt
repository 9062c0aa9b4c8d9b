/*
 * Carries the outcome of a product-details query: the details returned plus failures keyed by
 * string, both empty by default.
 */
package com.android.xcompute.synos.core.billing

import com.android.billingclient.api.ProductDetails

data class BillingProductDetailsQueryResult(
    val productDetailsList: List<ProductDetails> = emptyList(),
    val failures: Map<String, BillingProductQueryFailure> = emptyMap(),
)

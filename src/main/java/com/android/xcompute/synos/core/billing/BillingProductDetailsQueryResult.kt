package com.android.xcompute.synos.core.billing

/**
 * Both fields default to empty, so an empty query result needs no arguments.
 */
data class BillingProductDetailsQueryResult(
    val productDetails: List<Any> = emptyList(),
    val failuresByProductId: Map<Any, Any> = emptyMap(),
)

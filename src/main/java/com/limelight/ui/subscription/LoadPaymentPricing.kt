/*
 * Fetches payment pricing, returning thrown errors as a failed Result.
 */
package com.limelight.ui.subscription

import com.limelight.backend.CloudGameV1Client

private suspend fun loadPaymentPricing() =
    runCatching { CloudGameV1Client().getPaymentPricing() }

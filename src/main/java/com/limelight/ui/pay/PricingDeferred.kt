/*
 * Reads payment pricing, turning any thrown exception into a failed Result.
 */
package com.limelight.ui.pay

import com.limelight.backend.CloudGameV1Client

internal suspend fun pricingDeferred(client: CloudGameV1Client) = runCatching {
    client.paymentPricing
}

/*
 * Fetches payment products with argument 1; exceptions become a failed Result.
 */
package com.limelight.ui.pay

import com.limelight.backend.CloudGameV1Client

internal suspend fun productsDeferred(client: CloudGameV1Client) = runCatching {
    client.getPaymentProducts(1)
}

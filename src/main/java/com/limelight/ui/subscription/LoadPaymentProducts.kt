/*
 * Fetches payment products with argument 2, returning errors as a failed Result.
 */
package com.limelight.ui.subscription

import com.limelight.backend.CloudGameV1Client

private suspend fun loadPaymentProducts() =
    runCatching { CloudGameV1Client().getPaymentProducts(2) }

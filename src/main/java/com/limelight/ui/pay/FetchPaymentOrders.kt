/*
 * Fetches payment orders, turning any thrown exception into a failed Result.
 */
package com.limelight.ui.pay

import com.limelight.backend.CloudGameV1Client

internal suspend fun fetchPaymentOrders(client: CloudGameV1Client) =
    runCatching { client.getPaymentOrders() }

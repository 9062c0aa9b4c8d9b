/*
 * Binds a Play Billing Purchase to a payment attempt so that invoking it asks the server to verify
 * that purchase.
 */
package com.limelight.ui.pay

import com.android.billingclient.api.Purchase
import com.limelight.backend.CloudGameV1Client

internal class VerifyPaymentOrder(
    private val client: CloudGameV1Client,
    private val attemptUuid: String,
    private val purchase: Purchase
) {
    /**
     * Token and order id come from separate Purchase fields.
     */
    suspend operator fun invoke() = client.verifyPaymentOrder(
        attemptUuid,
        purchase.purchaseToken,
        purchase.orderId
    )
}

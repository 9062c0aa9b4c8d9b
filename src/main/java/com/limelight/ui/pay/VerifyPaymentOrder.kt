package com.limelight.ui.pay

import com.android.billingclient.api.Purchase
import com.limelight.backend.CloudGameV1Client

internal class VerifyPaymentOrder(
    private val client: CloudGameV1Client,
    private val attemptUuid: String,
    private val purchase: Purchase
) {
    /**
     * Token and transaction id come from separate Purchase fields, unlike the top-up path, which
     * sends one id twice.
     */
    suspend operator fun invoke() = client.verifyPaymentOrder(
        attemptUuid = attemptUuid,
        purchaseToken = purchase.purchaseToken,
        providerTransactionId = purchase.orderId
    )
}

/*
 * Binds a payment attempt to the client so that invoking it calls skipCompletePaymentOrder with
 * the attempt's uuid.
 */
package com.limelight.ui.pay

import com.limelight.backend.CloudGameV1Client

internal class SkipPaymentVerification(
    private val client: CloudGameV1Client,
    private val attempt: CloudGameV1Client.PaymentAttempt
) {
    suspend operator fun invoke() = client.skipCompletePaymentOrder(
        attempt.attemptUuid
    )
}

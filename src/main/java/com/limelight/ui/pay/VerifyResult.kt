package com.limelight.ui.pay

import com.limelight.backend.CloudGameV1Client

// The transaction id is passed for both the purchase token and the transaction arguments.
private suspend fun verifyResult(
    client: CloudGameV1Client,
    attempt: CloudGameV1Client.PaymentAttempt,
    transactionId: String,
) = client.verifyPaymentOrder(
    attempt.attemptUuid,
    transactionId,
    transactionId,
)

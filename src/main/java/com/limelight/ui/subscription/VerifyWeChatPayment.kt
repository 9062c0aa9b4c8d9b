/*
 * Verifies a WeChat payment by the attempt's UUID, letting errors propagate.
 */
package com.limelight.ui.subscription

import com.limelight.backend.CloudGameV1Client

internal suspend fun verifyWeChatPayment(
    attempt: CloudGameV1Client.PaymentAttempt
) =
    CloudGameV1Client().verifyWeChatPaymentOrder(attempt.attemptUuid)

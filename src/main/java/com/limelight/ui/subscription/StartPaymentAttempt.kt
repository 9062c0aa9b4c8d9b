/*
 * Creates a payment order for a plan, then an attempt on it.
 */
package com.limelight.ui.subscription

import com.android.xcompute.synos.feature.subscription.membercenter.MemberPlanUiModel
import com.limelight.backend.CloudGameV1Client

internal suspend fun startPaymentAttempt(plan: MemberPlanUiModel): CloudGameV1Client.PaymentAttempt {
    val order = CloudGameV1Client().createPaymentOrder(plan.productUuid)
    // Order creation must finish first, because its UUID keys the attempt.
    return CloudGameV1Client().createPaymentAttempt(order.orderUuid)
}

/*
 * Creates an order for the product, then a payment attempt on that order's uuid; exceptions
 * propagate uncaught.
 */
package com.limelight.ui.pay

import com.android.xcompute.synos.core.model.payment.Product
import com.limelight.backend.CloudGameV1Client

internal suspend fun purchaseAttempt(
    client: CloudGameV1Client,
    product: Product,
): CloudGameV1Client.PaymentAttempt {
    val order = client.createPaymentOrder(product.productUuid)
    return client.createPaymentAttempt(order.orderUuid)
}

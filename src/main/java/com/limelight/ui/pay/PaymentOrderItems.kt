/*
 * Reads the client's paymentOrders, keeps records whose isVisibleOrder is true, and converts each
 * with toOrderItem in their original order.
 */
package com.limelight.ui.pay

import com.android.xcompute.synos.feature.pay.orderrecords.OrderRecordsContract
import com.limelight.backend.CloudGameV1Client

internal fun CloudGameV1Client.paymentOrderItems(): List<OrderRecordsContract.OrderItem> =
    paymentOrders.filter(CloudGameV1Client.PaymentOrderRecord::isVisibleOrder).map { it.toOrderItem() }

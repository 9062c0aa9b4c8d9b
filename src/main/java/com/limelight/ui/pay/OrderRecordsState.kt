package com.limelight.ui.pay

import com.android.xcompute.synos.feature.pay.orderrecords.OrderRecordsContract
import com.limelight.backend.CloudGameV1Client

/**
 * What the order records page shows: the spinner, both lists, or the load error with its retry.
 */
internal sealed interface OrderRecordsState {
    data object Loading : OrderRecordsState

    data class Content(
        val orders: List<OrderRecordsContract.OrderItem>,
        val transactions: List<CloudGameV1Client.PaymentTransaction>,
    ) : OrderRecordsState

    data class Error(val message: String) : OrderRecordsState
}

/*
 * Turns a per-order content-type function into an index-based one by reading items[index] first.
 */
package com.limelight.ui.pay

import com.android.xcompute.synos.feature.pay.orderrecords.OrderRecordsContract

internal fun orderItemContentTypeAt(
    contentType: (OrderRecordsContract.OrderItem) -> Any?,
    items: List<OrderRecordsContract.OrderItem>,
): (Int) -> Any? = { index -> contentType(items[index]) }

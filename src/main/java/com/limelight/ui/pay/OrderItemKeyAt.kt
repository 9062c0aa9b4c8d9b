/*
 * Turns a per-order key function into an index-based one, looking up items[index].
 */
package com.limelight.ui.pay

import com.android.xcompute.synos.feature.pay.orderrecords.OrderRecordsContract

internal fun orderItemKeyAt(
    key: (OrderRecordsContract.OrderItem) -> Any,
    items: List<OrderRecordsContract.OrderItem>,
): (Int) -> Any? = { index -> key(items[index]) }

/*
 * Builds the per-index row renderer for order records, drawing each row with OrderRecordItem.
 */
package com.limelight.ui.pay

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.android.xcompute.synos.feature.pay.orderrecords.OrderRecordsContract
import com.android.xcompute.synos.feature.pay.orderrecords.components.OrderRecordItem

/**
 * The list is captured once, so an index past its end throws IndexOutOfBoundsException.
 */
internal fun orderItemContent(
    items: List<OrderRecordsContract.OrderItem>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    OrderRecordItem(items[index])
}

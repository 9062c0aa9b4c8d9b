/*
 * Keys each order by its orderUuid; equal uuids give equal keys.
 */
package com.limelight.ui.pay

import com.android.xcompute.synos.feature.pay.orderrecords.OrderRecordsContract

internal val orderUuidKey: (OrderRecordsContract.OrderItem) -> Any = OrderRecordsContract.OrderItem::orderUuid

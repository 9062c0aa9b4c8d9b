/*
 * Adapts a per-transaction content-type function to take a list index, looking up items[index].
 */
package com.limelight.ui.pay

import com.limelight.backend.CloudGameV1Client

internal fun transactionContentTypeAt(
    contentType: (CloudGameV1Client.PaymentTransaction) -> Any?,
    items: List<CloudGameV1Client.PaymentTransaction>,
): (Int) -> Any? = { index -> contentType(items[index]) }

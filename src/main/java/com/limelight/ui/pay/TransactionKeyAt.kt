/*
 * Adapts a per-transaction key function to an index, resolving the transaction through
 * items[index].
 */
package com.limelight.ui.pay

import com.limelight.backend.CloudGameV1Client

internal fun transactionKeyAt(
    key: (CloudGameV1Client.PaymentTransaction) -> Any,
    items: List<CloudGameV1Client.PaymentTransaction>,
): (Int) -> Any? = { index -> key(items[index]) }

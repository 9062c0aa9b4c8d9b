/*
 * Builds the per-index row renderer for transactions, drawing items[index] with
 * TokenTransactionItem; out-of-range indexes throw.
 */
package com.limelight.ui.pay

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.limelight.backend.CloudGameV1Client

internal fun transactionItemContent(
    items: List<CloudGameV1Client.PaymentTransaction>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    TokenTransactionItem(items[index])
}

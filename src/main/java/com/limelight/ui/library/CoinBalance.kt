/*
 * Reads the payment balance in cents through loadHomeOptional under the tag "balance".
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal suspend fun coinBalance(
    cachedCoinBalance: Long?,
    readClient: CloudGameV1Client
): Long {
    return loadHomeOptional(
        tag = "balance",
        fallback = cachedCoinBalance ?: 0L
    ) { readClient.paymentBalance.balanceCents }
}

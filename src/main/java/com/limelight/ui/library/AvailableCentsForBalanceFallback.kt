/*
 * Fetches the account's payment balance through the client and returns the cents that are free to
 * spend.
 */
package com.limelight.ui.library

import com.limelight.LimeLog
import com.limelight.backend.CloudGameV1Client

internal suspend fun availableCentsForBalanceFallback(
    client: CloudGameV1Client,
): Long {
    LimeLog.warning("[CloudGameBalanceFlow][GameLibrary][balanceFallback] returned stream balance request start")
    val response = client.getPaymentBalance()
    // Frozen cents are held back, so a balance of 500 with 120 frozen gives 380, and the result is
    // negative if more is frozen than held.
    return response.balanceCents - response.frozenCents
}

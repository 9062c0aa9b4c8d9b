/*
 * Fetches the payment balance on the IO dispatcher and returns the unfrozen part in cents.
 */
package com.limelight.ui.compose

import com.limelight.LimeLog
import com.limelight.backend.CloudGameV1Client

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun balanceAvailableCents(queueClient: CloudGameV1Client): Long {
    return withContext(Dispatchers.IO) {
        LimeLog.warning("[CloudGameBalanceFlow][ComposeHost][balanceFallback] balance request start")
        val balance = queueClient.getPaymentBalance()
        // For example, a balance of 1500 with 400 frozen returns 1100; nothing clamps the value,
        // so more frozen than balance gives a negative result.
        balance.balanceCents - balance.frozenCents
    }
}

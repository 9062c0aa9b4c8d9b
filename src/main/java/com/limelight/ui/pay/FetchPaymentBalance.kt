/*
 * Fetches the payment balance: the function turns any thrown exception into a Result, while the
 * class call lets exceptions propagate.
 */
package com.limelight.ui.pay

import com.limelight.backend.CloudGameV1Client

internal suspend fun fetchPaymentBalance(client: CloudGameV1Client) =
    runCatching { client.getPaymentBalance() }

internal class FetchPaymentBalance(private val client: CloudGameV1Client) {
    suspend operator fun invoke() = client.getPaymentBalance()
}

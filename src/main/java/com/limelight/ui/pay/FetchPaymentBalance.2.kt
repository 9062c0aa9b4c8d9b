package com.limelight.ui.pay

import com.limelight.backend.CloudGameV1Client

internal class FetchPaymentBalance(private val client: CloudGameV1Client) {
    /**
     * Suspends on the caller's dispatcher; the caller picks the thread.
     */
    suspend operator fun invoke() = client.getPaymentBalance()
}

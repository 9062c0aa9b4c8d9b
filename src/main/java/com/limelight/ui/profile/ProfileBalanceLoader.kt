package com.limelight.ui.profile

import com.limelight.backend.CloudGameV1Client

/**
 * Loads the payment balance shown on the profile screen.
 *
 * @param client source of the wallet data returned by the backend.
 */
private class ProfileBalanceLoader(
    private val client: CloudGameV1Client,
) {
    /**
     * load is not suspending, so the backend call runs on the calling thread and its exceptions
     * reach the caller.
     */
    fun load(): BalanceUiModel = client.getPaymentBalance().toUiModel()
}

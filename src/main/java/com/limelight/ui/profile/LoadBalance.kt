/*
 * Loads the payment balance as a BalanceUiModel via loadProfileOptional, section "balance".
 */
package com.limelight.ui.profile

import com.limelight.backend.CloudGameV1Client

/**
 * Fallback is the earlier content's balance, or defaultBalanceUiModel() when there is no content.
 */
internal suspend fun loadBalance(
    fallback: ProfileState.Content?,
    client: CloudGameV1Client,
): BalanceUiModel =
    loadProfileOptional(
        section = "balance",
        fallback = fallback?.balance ?: defaultBalanceUiModel(),
    ) {
        client.paymentBalance.toUiModel()
    }

/*
 * Fetches the payment balance and returns only its cents value.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal suspend fun loadLatestCoinBalance(readClient: CloudGameV1Client) = readClient.getPaymentBalance().balanceCents

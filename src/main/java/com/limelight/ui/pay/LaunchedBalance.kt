/*
 * Suspends to fetch the payment balance, returning the client's result unchanged.
 */
package com.limelight.ui.pay

import com.limelight.backend.CloudGameV1Client

private suspend fun launchedBalance(client: CloudGameV1Client) =
    client.getPaymentBalance()

/*
 * Fetches the payment balance, with the same call as launchedBalance but private here.
 */
package com.limelight.ui.pay

import com.limelight.backend.CloudGameV1Client

private suspend fun purchaseBalance(client: CloudGameV1Client) =
    client.getPaymentBalance()

/*
 * Moves the subscription-status request onto the IO dispatcher and returns its result unchanged to
 * the suspending caller.
 */
package com.limelight.ui.compose

import com.limelight.backend.CloudGameV1Client

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchSubscriptionStatus(queueClient: CloudGameV1Client): CloudGameV1Client.PaymentSubscriptionStatus =
    withContext(Dispatchers.IO) {
        queueClient.getSubscriptionStatus()
    }

/*
 * Fetches subscription status directly, so any thrown error reaches the caller.
 */
package com.limelight.ui.subscription

import com.limelight.backend.CloudGameV1Client

internal suspend fun refreshSubscriptionStatus() =
    CloudGameV1Client().getSubscriptionStatus()

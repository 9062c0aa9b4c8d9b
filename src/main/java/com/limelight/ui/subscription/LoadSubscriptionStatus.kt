/*
 * Fetches subscription status, returning thrown errors as a failed Result.
 */
package com.limelight.ui.subscription

import com.limelight.backend.CloudGameV1Client

private suspend fun loadSubscriptionStatus() =
    runCatching { CloudGameV1Client().getSubscriptionStatus() }

/*
 * Loads the subscription status as a SubscriptionUiModel via loadProfileOptional, section
 * "subscription".
 */
package com.limelight.ui.profile

import com.limelight.backend.CloudGameV1Client

/**
 * Fallback is the earlier content's subscription, or defaultSubscriptionUiModel() when there is no
 * content.
 */
internal suspend fun loadSubscription(
    fallback: ProfileState.Content?,
    client: CloudGameV1Client,
): SubscriptionUiModel =
    loadProfileOptional(
        section = "subscription",
        fallback = fallback?.subscription ?: defaultSubscriptionUiModel(),
    ) {
        client.subscriptionStatus.toUiModel()
    }

/*
 * Holds a subscription's active flag, tier code and expiry time for display.
 */
package com.limelight.ui.profile

data class SubscriptionUiModel(
    val active: Boolean,
    val subscriptionTierCode: String,
    val expiryTime: String,
)

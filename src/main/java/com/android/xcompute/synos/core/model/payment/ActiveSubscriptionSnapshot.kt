/*
 * Holds one moment's view of a subscription; every field has a default, so a no-argument instance
 * reads as inactive with nothing set.
 */
package com.android.xcompute.synos.core.model.payment

/**
 * As a data class it compares by value and changes through copy(); nullable fields default to
 * null, keeping unknown apart from zero.
 */
data class ActiveSubscriptionSnapshot(
    val active: Boolean = false,
    val snapshotUuid: String? = null,
    val paymentProvider: Int = 0,
    val providerTransactionId: String? = null,
    val productUuid: String? = null,
    val subscriptionFamilyCode: String? = null,
    val subscriptionTierCode: String? = null,
    val googleProductId: String? = null,
    val googleBasePlanId: String? = null,
    val googleOfferId: String? = null,
    val billingPeriodUnit: String? = null,
    val billingPeriodCount: Int? = null,
    val subscriptionState: Int? = null,
    val effectiveState: Int? = null,
    val autoRenewEnabled: Boolean = false,
    val startTime: Long? = null,
    val latestOrderId: String? = null,
    val expiryTime: Long? = null,
    val autoResumeAt: Long? = null,
    val lastSyncedAt: Long? = null,
    val vipLevel: Int = 0,
    val isTrialOffer: Boolean = false
)

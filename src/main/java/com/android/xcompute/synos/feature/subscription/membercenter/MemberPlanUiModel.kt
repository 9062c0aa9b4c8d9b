package com.android.xcompute.synos.feature.subscription.membercenter

import com.android.xcompute.synos.core.model.payment.SubscriptionPurchaseMode

/**
 * Only productUuid, googleSku and the four display strings are required; every other field
 * defaults to null, zero, false or empty. Private fields still count in equals, hashCode, toString
 * and copy, because they are constructor properties.
 */
data class MemberPlanUiModel(
    val productUuid: String,
    val googleSku: String,
    val googleProductId: String? = null,
    val googleBasePlanId: String? = null,
    val googleOfferId: String? = null,
    val subscriptionFamilyCode: String? = null,
    val subscriptionTierCode: String? = null,
    val billingPeriodUnit: String? = null,
    val billingPeriodCount: Int? = null,
    val instantGrantTokens: Int = 0,
    val dailyGrantTokens: Int = 0,
    val title: String,
    val subtitle: String,
    val displayPrice: String,
    val priceAmountMicros: Long? = null,
    val priceCurrencyCode: String? = null,
    val displayPeriod: String,
    private val badgeText: String? = null,
    private val isRecommended: Boolean = false,
    val isTrial: Boolean = false,
    val isTrialOffer: Boolean = false,
    val isCurrent: Boolean = false,
    val purchaseMode: SubscriptionPurchaseMode? = null,
    private val replacementMode: String? = null,
    val benefits: List<Any?> = emptyList(),
)

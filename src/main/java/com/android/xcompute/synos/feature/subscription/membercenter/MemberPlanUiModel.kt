package com.android.xcompute.synos.feature.subscription.membercenter

import com.android.xcompute.synos.core.model.payment.SubscriptionPurchaseMode

/**
 * Only productUuid, googleSku and the four display strings are required; every other field
 * defaults to null, zero, false or empty.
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
    val badgeText: String? = null,
    val isRecommended: Boolean = false,
    val isTrial: Boolean = false,
    val isTrialOffer: Boolean = false,
    val trialOfferEligible: Boolean = false,
    val isCurrent: Boolean = false,
    val purchaseMode: SubscriptionPurchaseMode? = null,
    private val replacementMode: String? = null,
    val benefits: List<MemberBenefitUiModel> = emptyList(),
)

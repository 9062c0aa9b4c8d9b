/*
 * Holds a purchasable token product and turns its price data into display text. formattedPrice and
 * formattedHourlyPrice both end in formatDisplayPrice, which uses a CNY style or a currency-code
 * prefix. A localized price, when set, replaces the base price in cents. The product counts as a
 * subscription only when productType is Subscription.
 */
package com.android.xcompute.synos.core.model.payment

import java.util.Locale

/**
 * Token 产品数据模型，供客户端做价格展示和试用优惠判断。
 */
data class Product(
    val productUuid: String,
    val googleSku: String,
    private val name: String,
    private val description: String,
    val promoDescription: String?,
    private val productType: ProductType = ProductType.Unknown,
    private val subscriptionMetaRaw: String? = null,
    private val googleProductId: String? = null,
    private val googleBasePlanId: String? = null,
    private val googleOfferId: String? = null,
    private val subscriptionFamilyCode: String? = null,
    private val subscriptionTierCode: String? = null,
    private val billingPeriodUnit: String? = null,
    private val billingPeriodCount: Int? = null,
    val baseTokens: Int,
    val bonusTokens: Int,
    private val totalTokens: Int,
    private val price: Int,
    private val currencyCode: String,
    val estimatedPlayMinutes: Int,
    val packageType: Int = 1,
    private val isTrialOffer: Boolean = false,
    private val trialOfferEligible: Boolean = false,
    private val localizedPrice: LocalizedPrice? = null
) {
    fun isSubscriptionProduct(): Boolean = productType == ProductType.Subscription

    /**
     * Unknown as well as TopUp products count as top-ups here.
     */
    fun isTopUpProduct(): Boolean = !isSubscriptionProduct()

    /**
     * Uses googleSku when googleProductId is null or blank.
     */
    val billingProductId: String
        get() = googleProductId
            ?.takeIf { it.isNotBlank() }
            ?: googleSku

    /**
     * 若有本地化价格则优先展示，否则按 price（分）格式化。
     */
    fun formattedPrice(): String {
        localizedPrice?.let {
            // Micros become whole units, e.g. 4_990_000 becomes 4.99.
            val amount = it.priceAmountMicros / 1_000_000.0
            return formatDisplayPrice(it.currencyCode, amount)
        }
        return formatBasePrice()
    }

    fun formattedHourlyPrice(): String? {
        // Requiring positive minutes keeps the division below from hitting zero.
        if (!isTopUpProduct() || estimatedPlayMinutes <= 0 || price <= 0) return null
        // Example: price 600 cents over 120 minutes gives 6.00 × 60 / 120 = 3.0 per hour.
        val hourlyAmount = (price / 100.0) * 60.0 / estimatedPlayMinutes
        return formatDisplayPrice(currencyCode, hourlyAmount)
    }

    private fun formatBasePrice(): String {
        val dollars = price / 100.0
        return formatDisplayPrice(currencyCode, dollars)
    }

    private fun formatDisplayPrice(currencyCode: String, amount: Double): String {
        if (currencyCode.equals("CNY", ignoreCase = true)) {
            // Trailing zeros and the dot are dropped, so 3.00 shows as "3元" and 3.50 as "3.5元".
            val text = String.format(Locale.US, "%.2f", amount).trimEnd('0').trimEnd('.')
            return "${text}元"
        }
        // Other currencies keep two decimals, e.g. "USD 4.99".
        return "$currencyCode ${String.format(Locale.US, "%.2f", amount)}"
    }

    data class LocalizedPrice(
        val priceAmountMicros: Long,
        val currencyCode: String
    )

    enum class ProductType(private val rawValue: Int) {
        Unknown(0),
        TopUp(1),
        Subscription(2);

        companion object
    }
}

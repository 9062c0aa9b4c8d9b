/*
 * Builds a fixed, locally defined list of four subscription plans instead of reading them from a
 * store. Every title, subtitle, price and period label is resolved through the given Context, so
 * the text follows the device's current locale and resources. Each plan's benefits come from
 * MemberBenefitCatalog, keyed by a MemberPlanType. The weekly plan formats its period with
 * periodDays, while the three monthly plans share one fixed month label.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

import android.content.Context
import com.limelight.R

/**
 * Passes days as the format argument of the short period resource. For example, 7 produces the
 * weekly plan's label. The format string decides the wording and number placement.
 */
private fun periodDays(context: Context, days: Int): String {
    return context.getString(R.string.subscription_period_days_short, days)
}

/**
 * Builds the fixed plan list, all priced in USD. Each price string must agree with
 * priceAmountMicros, which is dollars times 1,000,000: "2.99" is 2_990_000 and "59.99" is
 * 59_990_000. googleProductId always equals googleSku here, while productUuid is a separate key. Only
 * the Pro monthly plan is marked recommended, and only Pro and Pro Max carry a badge.
 */
internal fun buildMemberCenterFakePlans(context: Context): List<MemberPlanUiModel> {
    // The list runs week, month, Pro, Pro Max, which is ascending price order from 2_990_000 to
    // 59_990_000 micros. The week and month plans share the tier code "VIP", so only
    // billingPeriodUnit, productUuid or the SKU tells them apart. Each displayPrice passes its
    // amount text through the USD format resource, so the text and priceAmountMicros must be
    // edited together. Plans without a badge or recommendation leave those parameters at the
    // model's defaults.
    return listOf(
        MemberPlanUiModel(
            productUuid = "vip_week",
            googleSku = "vip_week_basic",
            googleProductId = "vip_week_basic",
            subscriptionTierCode = "VIP",
            billingPeriodUnit = "week",
            title = context.getString(R.string.subscription_plan_week_title),
            subtitle = context.getString(R.string.subscription_plan_week_subtitle),
            displayPrice = context.getString(R.string.subscription_price_usd_format, "2.99"),
            priceAmountMicros = 2_990_000L,
            priceCurrencyCode = "USD",
            displayPeriod = periodDays(context, 7),
            benefits = MemberBenefitCatalog.buildBenefits(MemberPlanType.VipWeek, context),
        ),
        MemberPlanUiModel(
            productUuid = "vip_month",
            googleSku = "vip_month_basic",
            googleProductId = "vip_month_basic",
            subscriptionTierCode = "VIP",
            billingPeriodUnit = "month",
            title = context.getString(R.string.subscription_plan_month_title),
            subtitle = context.getString(R.string.subscription_plan_month_subtitle),
            displayPrice = context.getString(R.string.subscription_price_usd_format, "7.99"),
            priceAmountMicros = 7_990_000L,
            priceCurrencyCode = "USD",
            displayPeriod = context.getString(R.string.subscription_period_month_short),
            benefits = MemberBenefitCatalog.buildBenefits(MemberPlanType.VipMonth, context),
        ),
        MemberPlanUiModel(
            productUuid = "vip_pro_month",
            googleSku = "vip_month_pro",
            googleProductId = "vip_month_pro",
            subscriptionTierCode = "VIP Pro",
            billingPeriodUnit = "month",
            title = context.getString(R.string.subscription_plan_pro_month_title),
            subtitle = context.getString(R.string.subscription_plan_pro_month_subtitle),
            displayPrice = context.getString(R.string.subscription_price_usd_format, "14.99"),
            priceAmountMicros = 14_990_000L,
            priceCurrencyCode = "USD",
            displayPeriod = context.getString(R.string.subscription_period_month_short),
            badgeText = context.getString(R.string.subscription_badge_most_popular),
            isRecommended = true,
            benefits = MemberBenefitCatalog.buildBenefits(MemberPlanType.VipPro, context),
        ),
        MemberPlanUiModel(
            productUuid = "vip_pro_max",
            googleSku = "vip_month_pro_max",
            googleProductId = "vip_month_pro_max",
            subscriptionTierCode = "VIP Pro Max",
            billingPeriodUnit = "month",
            title = context.getString(R.string.subscription_plan_pro_max_title),
            subtitle = context.getString(R.string.subscription_plan_pro_max_subtitle),
            displayPrice = context.getString(R.string.subscription_price_usd_format, "59.99"),
            priceAmountMicros = 59_990_000L,
            priceCurrencyCode = "USD",
            displayPeriod = context.getString(R.string.subscription_period_month_short),
            badgeText = context.getString(R.string.subscription_badge_best_value),
            benefits = MemberBenefitCatalog.buildBenefits(MemberPlanType.VipProMax, context),
        ),
    )
}

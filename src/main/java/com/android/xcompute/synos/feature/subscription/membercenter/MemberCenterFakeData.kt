package com.android.xcompute.synos.feature.subscription.membercenter

import android.content.Context
import com.limelight.R

/**
 * Formats a period label from a day count. Only the weekly plan uses it, with 7; monthly plans use
 * a fixed month string instead.
 */
private fun periodDays(context: Context, days: Int): String {
    return context.getString(R.string.subscription_period_days_short, days)
}

/**
 * Builds the fixed plan list, all priced in USD. Each price string must agree with
 * priceAmountMicros, which is dollars times 1,000,000: "2.99" is 2_990_000 and "59.99" is
 * 59_990_000. googlePlayProductId always equals groupId here, while planId is a separate key. Only
 * the Pro monthly plan is marked recommended, and only Pro and Pro Max carry a badge.
 */
internal fun buildMemberCenterFakePlans(context: Context): List<MemberPlanUiModel> {
    return listOf(
        MemberPlanUiModel(
            planId = "vip_week",
            groupId = "vip_week_basic",
            googlePlayProductId = "vip_week_basic",
            cloudWeihouPackageName = "vip-1week",
            tierLabel = "VIP",
            periodLabel = "week",
            discountPercent = 1,
            originalPriceCents = 280,
            name = context.getString(R.string.subscription_plan_week_title),
            subtitle = context.getString(R.string.subscription_plan_week_subtitle),
            price = context.getString(R.string.subscription_price_usd_format, "2.99"),
            priceAmountMicros = 2_990_000L,
            priceCurrencyCode = "USD",
            billingPeriod = periodDays(context, 7),
            benefits = MemberBenefitCatalog.buildBenefits(MemberPlanType.VipWeek, context),
        ),
        MemberPlanUiModel(
            planId = "vip_month",
            groupId = "vip_month_basic",
            googlePlayProductId = "vip_month_basic",
            cloudWeihouPackageName = "vip-1month",
            tierLabel = "VIP",
            periodLabel = "month",
            discountPercent = 1,
            originalPriceCents = 680,
            name = context.getString(R.string.subscription_plan_month_title),
            subtitle = context.getString(R.string.subscription_plan_month_subtitle),
            price = context.getString(R.string.subscription_price_usd_format, "7.99"),
            priceAmountMicros = 7_990_000L,
            priceCurrencyCode = "USD",
            billingPeriod = context.getString(R.string.subscription_period_month_short),
            benefits = MemberBenefitCatalog.buildBenefits(MemberPlanType.VipMonth, context),
        ),
        MemberPlanUiModel(
            planId = "vip_pro_month",
            groupId = "vip_month_pro",
            googlePlayProductId = "vip_month_pro",
            cloudWeihouPackageName = "vip-pro-1month",
            tierLabel = "VIP Pro",
            periodLabel = "month",
            discountPercent = 1,
            originalPriceCents = 1480,
            name = context.getString(R.string.subscription_plan_pro_month_title),
            subtitle = context.getString(R.string.subscription_plan_pro_month_subtitle),
            price = context.getString(R.string.subscription_price_usd_format, "14.99"),
            priceAmountMicros = 14_990_000L,
            priceCurrencyCode = "USD",
            billingPeriod = context.getString(R.string.subscription_period_month_short),
            badge = context.getString(R.string.subscription_badge_most_popular),
            isRecommended = true,
            benefits = MemberBenefitCatalog.buildBenefits(MemberPlanType.VipPro, context),
        ),
        MemberPlanUiModel(
            planId = "vip_pro_max",
            groupId = "vip_month_pro_max",
            googlePlayProductId = "vip_month_pro_max",
            cloudWeihouPackageName = "vip-pro-max-1month",
            tierLabel = "VIP Pro Max",
            periodLabel = "month",
            discountPercent = 1,
            originalPriceCents = 6800,
            name = context.getString(R.string.subscription_plan_pro_max_title),
            subtitle = context.getString(R.string.subscription_plan_pro_max_subtitle),
            price = context.getString(R.string.subscription_price_usd_format, "59.99"),
            priceAmountMicros = 59_990_000L,
            priceCurrencyCode = "USD",
            billingPeriod = context.getString(R.string.subscription_period_month_short),
            badge = context.getString(R.string.subscription_badge_best_value),
            benefits = MemberBenefitCatalog.buildBenefits(MemberPlanType.VipProMax, context),
        ),
    )
}

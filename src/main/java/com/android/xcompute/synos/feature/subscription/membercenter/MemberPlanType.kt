/*
 * Classifies a subscription product into a MemberPlanType by trimming and lowercasing its id, sku
 * and text fields and searching them for keywords in a fixed priority: the isProMax flag, any
 * trial sign, title Pro keywords, weekly then yearly period, "pro" anywhere, then VIP or monthly;
 * otherwise Unknown.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

fun resolveMemberPlanType(
    productUuid: String,
    googleSku: String,
    isFreeTrial: Boolean,
    isProMax: Boolean,
    description: String?,
    subtitle: String?,
    title: String?,
    tag: String?,
    badge: String?,
    label: String?,
): MemberPlanType {
    // Normalize keys
    val keys = listOf(
        productUuid.trim().lowercase(),
        googleSku.trim().lowercase(),
        description.orEmpty().trim().lowercase(),
        subtitle.orEmpty().trim().lowercase(),
        title.orEmpty().trim().lowercase(),
        tag.orEmpty().trim().lowercase(),
        badge.orEmpty().trim().lowercase(),
        label.orEmpty().trim().lowercase(),
    )
    // Kept apart because the Pro and Pro Max checks read only the title, not the other keys.
    val titleLower = title.orEmpty().trim().lowercase()

    // Derived flags
    val isWeekly = keys.any { it.contains("week") || it.contains("weekly") || it.contains("7d") || it.contains("/7d") }
    val isYearly = keys.any { it.contains("year") || it.contains("annual") || it.contains("/yr") || it.contains("_yr") }
    val isMonthly = keys.any { it.contains("month") || it.contains("monthly") || it.contains("_mo") || it.contains("/mo") }
    // A "3d" in any key counts as a trial, so sku "pro_3d" returns Trial unless isProMax is set.
    val isTrial = isFreeTrial || keys.any { it.contains("trial") || it.contains("3d") }

    // Earlier branches win: title "Annual" with sku "gold_yr" passes the trial and pro checks and
    // lands on VipProMax through the yearly branch.
    return when {
        // Flagged plans are Pro trials unless the title names Pro Max
        isProMax -> when {
            // Pro Max is tested before plain "pro" because "pro max" also contains "pro".
            titleLower.contains("pro max") || titleLower.contains("promax") -> MemberPlanType.VipProMax
            titleLower.contains("pro") -> MemberPlanType.VipProTrial
            else -> MemberPlanType.VipProTrial
        }
        // Explicit free trial
        isTrial -> MemberPlanType.Trial
        // Pro Max from title
        titleLower.contains("pro max") || titleLower.contains("promax") -> MemberPlanType.VipProMax
        // Pro from title
        titleLower.contains("pro") -> MemberPlanType.VipPro
        // Weekly period
        isWeekly -> MemberPlanType.VipWeek
        // Yearly period maps to Pro Max
        isYearly -> MemberPlanType.VipProMax
        // Fallback: use name keywords
        keys.any { it.contains("pro_month") || it.contains("pro") } -> MemberPlanType.VipPro
        // VIP title or monthly period
        titleLower.contains("vip") || isMonthly -> MemberPlanType.VipMonth
        else -> MemberPlanType.Unknown
    }
}

package com.android.xcompute.synos.feature.subscription.membercenter

/**
 * Equality compares the tier and the whole plan list, in order.
 */
internal data class MemberTierGroup(
    val tier: MemberTier,
    val plans: List<MemberPlanUiModel>,
)

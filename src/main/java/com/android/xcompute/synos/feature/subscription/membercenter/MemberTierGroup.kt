package com.android.xcompute.synos.feature.subscription.membercenter

/**
 * Visible only in this file; equality compares the tier and the whole plan list, in order.
 */
private data class MemberTierGroup(
    val tier: MemberTier,
    val plans: List<MemberPlanUiModel>,
)

package com.android.xcompute.synos.feature.subscription.membercenter

/**
 * id doubles as the log key in the catalog; unlockDescription is the line shown for the plan and
 * may be replaced by the product's own token amounts.
 */
data class MemberBenefitUiModel(
    val id: String,
    val title: String,
    val subtitle: String? = null,
    val logKey: String = id,
    val iconRes: Int? = null,
    val unlockDescription: String = title,
    val isUnlocked: Boolean = false,
    val showHint: Boolean = true,
    val highlight: Boolean = false,
)

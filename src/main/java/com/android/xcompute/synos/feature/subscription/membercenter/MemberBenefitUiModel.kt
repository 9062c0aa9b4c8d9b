package com.android.xcompute.synos.feature.subscription.membercenter

/**
 * heroText defaults to title when omitted; copy(title = ...) keeps the old heroText.
 */
data class MemberBenefitUiModel(
    val key: String,
    val title: String,
    val subtitle: String? = null,
    val iconType: String,
    val iconResId: Int? = null,
    val heroText: String = title,
    val enabled: Boolean = true,
    val highlight: Boolean = false,
)

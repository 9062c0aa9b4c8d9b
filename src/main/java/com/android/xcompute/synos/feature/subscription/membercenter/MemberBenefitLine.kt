/*
 * Pairs one icon resource with text; highlight defaults to false.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

internal data class MemberBenefitLine(
    val iconResId: Int,
    val text: String,
    val highlight: Boolean = false,
)

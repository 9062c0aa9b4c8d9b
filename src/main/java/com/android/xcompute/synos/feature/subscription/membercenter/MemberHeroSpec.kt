/*
 * Bundles a background resource id, a Dp minimum height, an overlay color, metric and subtitle
 * text, and benefit strings.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

internal data class MemberHeroSpec(
    val backgroundResId: Int,
    val minHeroHeight: Dp,
    val overlayColor: Color,
    val metric: String,
    val subtitle: String,
    val benefits: List<String>,
)

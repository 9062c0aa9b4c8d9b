package com.android.xcompute.synos.core.designsystem.themes

import androidx.compose.ui.graphics.Color

/**
 * ColorKt.java keeps the palette as packed Compose colour longs behind static getters, which Kotlin
 * can't import; Color(Long) would read them as ARGB, so they are rewrapped through the ULong form.
 */
internal fun packed(value: Long): Color = Color(value.toULong())

val Purple80 = packed(ColorKt.getPurple80())
val PurpleGrey80 = packed(ColorKt.getPurpleGrey80())
val BlastFlameVioletPurple = packed(ColorKt.getBlastFlameVioletPurple())
val FutureWhite = packed(ColorKt.getFutureWhite())
val ZeroBoundaryGreen = packed(ColorKt.getZeroBoundaryGreen())
val EmberRealmBlack = packed(ColorKt.getEmberRealmBlack())
val GunmetalGray = packed(ColorKt.getGunmetalGray())
val Black50 = packed(ColorKt.getBlack50())
val ColorEmptyText = packed(ColorKt.getColorEmptyText())
val PlaceholderBg = packed(ColorKt.getPlaceholderBg())
val PlaceholderIconTint = packed(ColorKt.getPlaceholderIconTint())

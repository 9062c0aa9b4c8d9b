package com.android.xcompute.synos.feature.play.overlay.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.TextUnit

/* Menu dimensions are authored against [GameMenuReferenceSize] (2700x1500) and
 * scaled at runtime to the current drawing area. */

val LocalGameMenuScale = staticCompositionLocalOf { GameMenuScale(1f) }

/**
 * Compute a uniform scale for the current drawing area: the smaller of the
 * width and height ratios to [referenceSize], never below zero.
 */
fun gameMenuScaleFor(
    drawWidth: Dp,
    drawHeight: Dp,
    referenceSize: GameMenuReferenceSize,
): GameMenuScale {
    // Taking the smaller ratio keeps the whole menu inside the area, so one axis may be left with
    // spare room. For example, 1350x1500 dp gives ratios 0.5 and 1.0, so the scale is 0.5.
    val scale = minOf(drawWidth.value / referenceSize.width, drawHeight.value / referenceSize.height)
    // A negative width or height would give a negative ratio; clamping turns it into zero scale.
    return GameMenuScale(scale.coerceAtLeast(0f))
}

/**
 * Remembers the [GameMenuScale] for the given drawing area size.
 */
@Composable
fun rememberGameMenuScale(
    drawWidth: Dp,
    drawHeight: Dp,
    reference: GameMenuReferenceSize = GameMenuReferenceSize(),
): GameMenuScale = remember(drawWidth, drawHeight, reference) {
    // This is recomputed only when the size or reference changes. The reference is a data class,
    // so equal values keep the cached scale.
    gameMenuScaleFor(drawWidth, drawHeight, reference)
}

/** Converts a reference value to sp at the 1280/2700 baseline ratio. */
fun refBaselineSp(value: Float): TextUnit = (value * (1280f / 2700f)).sp

/** Converts a reference value to dp at the 1280/2700 baseline ratio. */
fun refBaselineDp(value: Float): Dp = Dp(value * (1280f / 2700f))

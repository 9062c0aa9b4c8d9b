/*
 * Caps font scale for a composable subtree: the current density's scale is clamped to maxScale,
 * and LocalDensity is re-provided only when the clamp lowers it.
 */
package com.android.xcompute.synos.core.designsystem.themes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

@Composable
fun FontScaleLimiter(
    maxScale: Float = 1.3f,
    content: @Composable () -> Unit
) {
    val density = LocalDensity.current
    // Non-finite or non-positive scales fall back to 1.
    val systemFontScale = density.fontScale
        .takeIf { it.isFinite() && it > 0f }
        ?: 1f
    // E.g. system 1.5 with the default cap gives 1.3, while 0.9 stays 0.9.
    val fixedFontScale = minOf(systemFontScale, maxScale)
    val Unchanged = fixedFontScale == systemFontScale
    if (Unchanged) {
        content()
    } else {
        CompositionLocalProvider(
            LocalDensity provides Density(
                density = density.density,
                fontScale = fixedFontScale
            )
        ) {
            content()
        }
    }
}

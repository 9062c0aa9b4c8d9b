/*
 * Wraps content in IndieplayTheme so these screens share its theming.
 */
package com.limelight.ui.designsystem

import androidx.compose.runtime.Composable

import com.android.xcompute.synos.core.designsystem.themes.IndieplayTheme

@Composable
fun CloudGameTheme(content: @Composable () -> Unit) {
    IndieplayTheme(content = content)
}

/*
 * Shows an optional title above caller content, rendering both under a local Density scaled by
 * scale, so dp sizes in the title, its gap and the content resize together.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTokens
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineDp
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineSp

/**
 * 设置区块：
 * - 可选标题 + 内容列
 *
 * 本组件内部 dp / sp（标题文字、与 content 的间距）
 * 通过 [refBaselineDp] / [refBaselineSp] 换算为本设备 dp/sp。
 *
 * 调用方传入的 [scale] 会同样乘入内部换算（等价于整块缩放）。
 */
@Composable
fun SettingsSection(
    title: String,
    modifier: Modifier = Modifier,
    scale: Float = 1f,
    content: @Composable () -> Unit,
) {
    val outerDensity = LocalDensity.current
    // A zero or negative scale becomes 0.1, which keeps density positive and fontScale finite.
    val safeScale = scale.coerceAtLeast(0.1f)
    // The Density is rebuilt only when the outer density or the clamped scale changes. For
    // example, density 2, fontScale 1 and scale 0.5 give density 1 and fontScale 2, so 16.875 dp
    // becomes 16.875 px instead of 33.75.
    val sectionDensity = remember(outerDensity, safeScale) {
        Density(
            density = outerDensity.density * safeScale,
            fontScale = outerDensity.fontScale / safeScale,
        )
    }
    // This wraps the whole Column, so content() also measures with the scaled density.
    CompositionLocalProvider(LocalDensity provides sectionDensity) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // An empty title emits neither the text nor its bottom padding, so content starts at
            // the top of the column.
            if (title.isNotEmpty()) {
                Text(
                    text = title,
                    color = GameMenuTokens.Colors.textSectionTitle,
                    fontSize = refBaselineSp(29.53125f),
                    modifier = Modifier.padding(bottom = refBaselineDp(16.875f)),
                )
            }
            content()
        }
    }
}

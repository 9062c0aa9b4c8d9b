/*
 * Draws a full-width header bar over a gradient, with the current tab title on the left and a coin
 * entry wired to onRecharge on the right. All sizes come from baseline units, and the title takes
 * only the width left after the spacer and the coin entry.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.android.xcompute.synos.feature.play.overlay.dialog.components.MenuCoinEntry
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTheme
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTokens
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineDp
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineSp

/**
 * 顶部 HeaderBar：
 *
 * - 填充宽度，最小高度按 `refBaselineDp` 换算；
 * - 背景渐变使用 [GameMenuTheme.menuHeaderGradient]；
 * - 内边距按 `refBaseline*` 映射：
 *   * 当前页面名称保持左侧边缘；
 *   * 金币入口位于右侧；
 * - 当前页面名称使用 [GameMenuTokens.Colors.textHeaderCaption]，
 *   medium 字重，最多两行，行高为字号的 1.2 倍。
 */
@Composable
fun MenuHeader(
    tabTitle: String,
    coinCount: Long,
    onRecharge: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Background comes before padding, so the gradient also fills the insets, and the 261.5625 end
    // inset keeps the coin entry that far from the right edge. A full two-line title needs 2 ×
    // 35.4375 = 70.875 baseline sp plus 8.4375 of vertical padding. Both children are centered
    // vertically within at least 120.234375 baseline dp.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = refBaselineDp(120.234375f))
            .background(GameMenuTheme.menuHeaderGradient)
            .padding(
                start = refBaselineDp(44.296875f),
                top = refBaselineDp(4.21875f),
                end = refBaselineDp(261.5625f),
                bottom = refBaselineDp(4.21875f),
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // 左侧：当前页面名称
        Text(
            text = tabTitle,
            color = GameMenuTokens.Colors.textHeaderCaption,
            fontSize = refBaselineSp(29.53125f),
            fontWeight = FontWeight.Medium,
            lineHeight = refBaselineSp(29.53125f) * 1.2f,
            textAlign = TextAlign.Start,
            maxLines = 2,
            modifier = Modifier.weight(1f),
        )

        // 右侧：金币显示 + 充值入口
        Spacer(Modifier.width(refBaselineDp(25.3125f)))
        // Row measures this entry and the spacer before the weighted title, so a long tabTitle
        // wraps or is cut at two lines instead of squeezing this entry.
        MenuCoinEntry(coinCount, onRecharge)
    }
}

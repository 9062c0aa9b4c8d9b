/*
 * Wraps the shared dark CoinBadge for the game menu, showing the coin count and passing the
 * badge's click to onRecharge.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.android.xcompute.synos.core.designsystem.components.atom.CoinBadge
import com.android.xcompute.synos.core.designsystem.components.atom.CoinBadgeStyle
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineDp

@Composable
internal fun MenuCoinEntry(
    coinCount: Long,
    onRecharge: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Reserves at least 135 reference units of width. With CenterEnd, a badge narrower than that
    // sits against the right edge of the reserved space.
    Box(
        modifier = modifier.widthIn(min = refBaselineDp(135f)),
        contentAlignment = Alignment.CenterEnd,
    ) {
        CoinBadge(
            amount = coinCount,
            style = CoinBadgeStyle.Dark,
            onClick = onRecharge,
        )
    }
}

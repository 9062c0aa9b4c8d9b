/*
 * Draws the right sidebar of the in-game overlay menu: a close button pinned to the top-right
 * corner and, at the bottom-left, a bar holding a single exit button. Every size goes through
 * refBaselineDp and colors come from GameMenuTheme and GameMenuTokens. Tapping close calls
 * onClose, and tapping exit calls onShowExitConfirm, which falls back to onExit when the caller
 * passes none.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.android.xcompute.synos.feature.play.overlay.dialog.components.MenuActionButton
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTheme
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTokens
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineDp
import com.limelight.R

/**
 * 右侧栏：关闭 + 退出
 */
@Composable
fun MenuRightSidebar(
    onClose: () -> Unit,
    onRestart: () -> Unit,
    onExit: () -> Unit,
    onShowExitConfirm: () -> Unit = onExit,
    onShowResetConfirm: () -> Unit = onRestart,
    modifier: Modifier = Modifier
) {
    // The two children each set their own align, so they sit in opposite corners of the same box
    // and can overlap on a small screen.
    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // 右上角：关闭按钮
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .width(refBaselineDp(118.125f))
                .height(refBaselineDp(120.234375f) + refBaselineDp(1.0546875f))
                .background(GameMenuTheme.backgroundCloseBtn)
                .clickable(onClick = onClose),
            contentAlignment = Alignment.Center
        ) {
            // The close box is 118.125 wide and 120.234375 + 1.0546875 = 121.2890625 tall, so the
            // centered 71.71875 icon leaves about 23.2 on each side and 24.8 above and below.
            Icon(
            painter = painterResource(R.drawable.ic_dialog_close),
            contentDescription = stringResource(R.string.close),
            modifier = Modifier.size(refBaselineDp(71.71875f), refBaselineDp(71.71875f)),
            tint = GameMenuTokens.Colors.textCloseIcon
        )
        }

        // 底部（竖排）：顶部对齐，从上到下排列
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .width(refBaselineDp(379.6875f)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // fillMaxWidth takes the column's 379.6875 width, so the bar is 379.6875 by 151.875.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(refBaselineDp(151.875f)) // 40% of 379.6875dp
                    .background(GameMenuTokens.Colors.backgroundActionBar),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // With weight(1f) this only button spans the whole bar; adding more weighted
                // buttons would split the width evenly.
                MenuActionButton(
                    content = stringResource(R.string.exit),
                    iconPainter = painterResource(R.drawable.ic_setting_exit),
                    onClick = { onShowExitConfirm() },
                    iconModifier = Modifier.size(refBaselineDp(37.96875f)),
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

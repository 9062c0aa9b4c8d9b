/*
 * Draws the game menu's left sidebar: a gradient title block, then one button per MenuTab entry,
 * then a spacer that takes the remaining height. The caller owns the selected tab. Each button is
 * compared against currentTab and reports its own tab through onTabSelected, so the highlight
 * moves only when the caller recomposes with a new currentTab. All sizes go through refBaselineDp
 * and refBaselineSp.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.android.xcompute.synos.feature.play.overlay.dialog.MenuTab
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTheme
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTokens
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineDp
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineSp
import com.limelight.R

@Composable
internal fun MenuLeftSidebar(
    currentTab: MenuTab,
    onTabSelected: (MenuTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .width(refBaselineDp(379.6875f))
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val sideBarTitle = stringResource(R.string.game_menu_settings_title)
        // The width matches the column's. heightIn sets only a minimum, so a title that wraps to
        // two lines can make the block taller.
        Box(
            modifier = Modifier
                .width(refBaselineDp(379.6875f))
                .heightIn(min = refBaselineDp(121.28906f))
                .padding(horizontal = refBaselineDp(21.09375f)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = sideBarTitle,
                maxLines = 2,
                style = TextStyle(
                    brush = GameMenuTheme.sidebarTitleGradient,
                    fontSize = refBaselineSp(46.40625f),
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                    lineHeight = refBaselineSp(46.40625f) * 1.15f,
                ),
            )
        }
        // Buttons appear in the declaration order of MenuTab.entries, and each click lambda
        // captures its own tab.
        MenuTab.entries.forEach { tab ->
            val selected = tab == currentTab
            SidebarTabButton(
                tab = tab,
                isSelected = selected,
                onClick = { onTabSelected(tab) },
            )
        }

        // A weight of 1f takes all leftover column height, which keeps the title and tabs pinned
        // to the top.
        Spacer(Modifier.weight(1f))
    }
}

@Composable
private fun SidebarTabButton(
    tab: MenuTab,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // An unselected tab uses a transparent SolidColor, so both branches yield a Brush for the
    // background modifier.
    val backgroundBrush = if (isSelected) {
        GameMenuTheme.selectedTabGradient
    } else {
        SolidColor(Color.Transparent)
    }
    // This when must be exhaustive, so adding a MenuTab entry requires a new label branch here.
    val label = when (tab) {
        MenuTab.Control -> stringResource(R.string.game_menu_tab_controls)
    }
    // Background and clickable come before padding, so both the fill and the touch target cover
    // the padded area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = refBaselineDp(92.8125f))
            .background(backgroundBrush)
            .clickable(onClick = onClick)
            .padding(
                horizontal = refBaselineDp(21.09375f),
                vertical = refBaselineDp(4.21875f),
            ),
        contentAlignment = Alignment.Center
    ) {
        // A selected label is full opacity and SemiBold; an unselected label is 0.95 alpha and
        // Normal weight.
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = label,
            color = if (isSelected) GameMenuTokens.Colors.textPrimary else GameMenuTokens.Colors.textPrimary.copy(
                alpha = 0.95f
            ),
            fontSize = refBaselineSp(31.640625f),
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = refBaselineSp(31.640625f) * 1.15f,
            maxLines = 2,
        )
    }
}

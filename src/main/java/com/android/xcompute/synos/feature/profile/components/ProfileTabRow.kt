/*
 * Draws a full-width tab strip with one item for each ProfileTab entry, in enum order, and each
 * item gets an equal share of the width. ProfileTabRow compares each entry with currentTab and
 * passes the result down as a flag. ProfileTabItem turns that flag into an animated text color, a
 * font weight and an indicator width. Taps go back through onTabSelected, and the row keeps no
 * selection of its own, so the caller must update currentTab for the highlight to move.
 */
package com.android.xcompute.synos.feature.profile.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.themes.BlastFlameVioletPurple
import com.android.xcompute.synos.core.designsystem.themes.EmberRealmBlack
import com.android.xcompute.synos.core.designsystem.themes.FutureWhite
import com.android.xcompute.synos.feature.profile.ProfileTab
import com.limelight.R

/**
 * ProfileTabRow - 个人主页顶部标签栏
 *
 * 核心机制:
 * 1. 每个标签平分宽度，标签文字居中对齐
 * 2. 选中标签显示下划线指示器，未选中时指示器宽度为 0
 * 3. 选中标签文字使用强调色和粗体，未选中使用默认色和中等字重
 * 4. 标签文字显示在指示器正上方
 */
@Composable
fun ProfileTabRow(
    currentTab: ProfileTab,
    onTabSelected: (ProfileTab) -> Unit,
    modifier: Modifier = Modifier
) {
    // The 23dp side padding and the 8dp gaps come out of the width before the weights share out
    // the rest; with three entries on a 360dp screen, each item gets (360 − 46 − 16) / 3 ≈ 99.3dp.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(FutureWhite)
            .padding(horizontal = 23.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        ProfileTab.entries.forEach { tab ->
            val title = stringResource(tab.titleRes)
            // Because the comparison is enum equality, exactly one entry matches currentTab on
            // every recomposition.
            val isSelected = currentTab == tab

            // Remembering the lambda keyed on onTabSelected and tab gives the item the same
            // onClick instance across recompositions, and it is rebuilt only when the callback or
            // the tab changes.
            ProfileTabItem(
                title = title,
                isSelected = isSelected,
                onClick = remember(onTabSelected, tab) { { onTabSelected(tab) } },
                modifier = Modifier.weight(1f)
            )
        }
    }
}

@Composable
private fun ProfileTabItem(
    title: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // 文字颜色动画
    val textColor by animateColorAsState(
        targetValue = if (isSelected) ActiveColor else InactiveColor,
        animationSpec = tween(300)
    )

    // 字重 - 选中时使用 Bold
    val fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium

    // 交互源
    val interactionSource = remember { MutableInteractionSource() }

    // Since clickable is applied before padding, the 12dp vertical padding is inside the tap area;
    // indication = null means taps show no ripple.
    Column(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 标签文字
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium.copy(
                fontSize = 12.sp,
                fontWeight = fontWeight,
                letterSpacing = 0.sp
            ),
            color = textColor
        )

        // 指示器
        Spacer(modifier = Modifier.height(0.dp))

        // The indicator is always composed and keeps its 3dp height, so the text sits at the same
        // height whether or not the item is selected; the width switches at once while the color
        // fades over 300ms.
        Image(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_tab_indicator),
            contentDescription = null,
            modifier = Modifier
                .height(3.dp)
                .width(if (isSelected) 25.dp else 0.dp)
        )
    }
}

// 颜色定义
private val ActiveColor = BlastFlameVioletPurple
private val InactiveColor = EmberRealmBlack

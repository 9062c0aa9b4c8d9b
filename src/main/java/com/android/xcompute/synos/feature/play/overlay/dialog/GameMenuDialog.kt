/*
 * Draws the in-game menu overlay as a full-screen panel, scaled to the space it is given: a left
 * tab sidebar, a right column with a header, a divider and the control tab content, and a right
 * action sidebar on top. The caller owns all state: the current tab, header title, coin count,
 * input state and debug profile come in as parameters, and every user action goes back out through
 * the callbacks. Scaling happens once, at the content root: a scale from the container size is
 * turned into a new Density and provided, together with the scale itself, through composition
 * locals, so every descendant measures with the scaled values.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

import com.android.xcompute.synos.core.designsystem.themes.topStartCutShape
import com.android.xcompute.synos.core.domain.debug.DebugNetworkProfile
import com.android.xcompute.synos.feature.play.overlay.dialog.layout.MenuHeader
import com.android.xcompute.synos.feature.play.overlay.dialog.layout.MenuLeftSidebar
import com.android.xcompute.synos.feature.play.overlay.dialog.layout.MenuRightSidebar
import com.android.xcompute.synos.feature.play.overlay.dialog.tabs.ControlTabContent
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTheme
import com.android.xcompute.synos.feature.play.overlay.theme.GameMenuTokens
import com.android.xcompute.synos.feature.play.overlay.theme.LocalGameMenuScale
import com.android.xcompute.synos.feature.play.overlay.theme.refBaselineDp
import com.android.xcompute.synos.feature.play.overlay.theme.rememberGameMenuScale
import com.android.xcompute.synos.feature.play.viewmodel.state.InputState
import com.android.xcompute.synos.feature.play.viewmodel.state.InputUiSettings

/**
 * 游戏菜单弹窗组件
 *
 * 负责构建游戏进程内的悬浮控制面板，包含侧边导航、顶部状态栏以及核心设置内容区。
 *
 * 布局结构：
 * 1. 背景遮罩：全屏点击关闭
 * 2. 中心面板：
 *    - 左侧导航栏：[MenuLeftSidebar]
 *    - 右侧内容区：
 *      - 头部栏：[MenuHeader]
 *      - 内容区：[ControlTabContent]
 * 3. 右侧边操作栏：[MenuRightSidebar] 提供继续、重新开始和退出功能。
 *
 * 缩放实现：
 *    - 通过覆盖 `LocalDensity` 来同时缩放所有 `.dp` 值。
 *    - 在内容根节点手动创建一个新的 `Density`，其密度为当前密度乘以缩放因子，字体缩放保持不变。
 */
@Composable
fun GameMenuDialogScene(
    inputState: InputState,
    isKeyboardShow: Boolean,
    headerTitle: String,
    coinCount: Long,
    currentTab: MenuTab,
    onTabSelected: (MenuTab) -> Unit,
    onDismiss: () -> Unit,
    onRestart: () -> Unit,
    onExit: () -> Unit,
    onUpdateSettings: (InputUiSettings) -> Unit,
    onEnterEditor: () -> Unit,
    onResetLayout: () -> Unit,
    onOpenKeyboard: () -> Unit,
    onSelectOfficialGamepad: () -> Unit,
    onSelectOfficialKeyboardMouse: () -> Unit,
    onSelectManagedDefault: (String) -> Unit,
    onCreateCustom: () -> Unit,
    onEditCustom: (String) -> Unit,
    onOpenCheckout: () -> Unit,
    isLocalBuild: Boolean = false,
    debugNetworkProfile: DebugNetworkProfile = DebugNetworkProfile.AUTO,
    onSelectDebugNetworkProfile: (DebugNetworkProfile) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // BoxWithConstraints exposes maxWidth and maxHeight, which the scale is computed from, and its
    // full-size clickable sends taps that reach it to onDismiss.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        // BoxWithConstraints 用于获取当前容器的尺寸约束

        // 1. 计算缩放比例
        // rememberGameMenuScale 根据容器尺寸返回一个缩放因子
        val scale = rememberGameMenuScale(maxWidth, maxHeight)

        // This is the ambient density from outside the override. The scaled density is derived
        // from it, so scaling is applied once here and never compounds.
        val currentDensity = LocalDensity.current
        // The relative scale is doubled and floored at 0.1, so the density never collapses to zero
        // or goes negative. For example, a relative value of 0.5 gives a factor of 1.0 and leaves
        // sizes unchanged, while 0.02 gives 0.04 and is raised to 0.1.
        val hardwareScaleFactor = (scale.relativeTo(0.47407407f) * 2.0f)
            .coerceAtLeast(0.1f)

        // Keying remember on both inputs builds a new Density only when the ambient density or the
        // factor changes. Otherwise readers of LocalDensity keep the same instance across
        // recompositions.
        val reconstructedDensity = remember(currentDensity, hardwareScaleFactor) {
            // Multiplying only density scales every dp value: an ambient density of 2.75 with a
            // factor of 1.0 stays 2.75. Because the sp-to-pixel conversion multiplies fontScale by
            // density, text also grows and shrinks with the factor, while the user's font scale
            // setting stays in effect.
            Density(
                density = currentDensity.density * hardwareScaleFactor,
                fontScale = currentDensity.fontScale
            )
        }


        // 主体内容容器
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // 确保内容根节点的密度与预期一致
            CompositionLocalProvider(
                LocalDensity provides reconstructedDensity,
                LocalGameMenuScale provides scale
            ) {
                // 内容根容器
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable(enabled = false) {}, contentAlignment = Alignment.TopStart
                ) {
                    // The left sidebar takes its own width first, and the content Column's
                    // weight(1f) then fills all remaining width to the right edge.
                    Row(
                        Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The modifier is passed as the third positional argument. clip comes
                        // before background so the secondary background is painted only inside the
                        // cut-corner shape.
                        MenuLeftSidebar(
                            currentTab = currentTab,
                            onTabSelected = onTabSelected,
                            Modifier.clip(topStartCutShape)
                                .background(GameMenuTheme.backgroundSecondary)
                        )


                        // =====================================================================
                        // 右侧分区：内容区域
                        // 组成：标题头 (Header) + 内容区 (Content)
                        // =====================================================================
                        Column(
                            Modifier
                                .weight(1f)  // 占据剩余宽度（填充右侧）
                                .fillMaxHeight()
                                .background(GameMenuTheme.backgroundPrimary),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // 顶部固定标题栏
                            MenuHeader(
                                tabTitle = headerTitle,
                                coinCount = coinCount,
                                onRecharge = onOpenCheckout
                            )

                            // 头部与内容区域之间的分隔线
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .height(refBaselineDp(1.0546875f))
                                    .background(GameMenuTokens.Colors.backgroundActionBarDivider)
                            )


                            // =====================================================================
                            // 内容区域
                            // =====================================================================
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxWidth(),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // inputState is passed positionally and everything else by name.
                                // The tab content fills the weighted Box that remains below the
                                // header and divider, so it gets whatever height those two leave.
                                ControlTabContent(
                                    inputState,
                                    isKeyboardShow = isKeyboardShow,
                                    onUpdateSettings = onUpdateSettings,
                                    onEnterEditor = onEnterEditor,
                                    onResetLayout = onResetLayout,
                                    onOpenKeyboard = onOpenKeyboard,
                                    onSelectOfficialGamepad = onSelectOfficialGamepad,
                                    onSelectOfficialKeyboardMouse = onSelectOfficialKeyboardMouse,
                                    onSelectManagedDefault = onSelectManagedDefault,
                                    onCreateCustom = onCreateCustom,
                                    onEditCustom = onEditCustom,
                                    isLocalBuild = isLocalBuild,
                                    debugNetworkProfile = debugNetworkProfile,
                                    onSelectDebugNetworkProfile = onSelectDebugNetworkProfile,
                                    modifier = Modifier.fillMaxSize(),
                                )
                            }
                        }

                    }
                    // The sidebar is emitted after the Row inside the same full-size Box, so it is
                    // laid out over the whole area and drawn above the panel. Its five callbacks
                    // are bound by position, with onExit and onRestart each passed twice, so
                    // reordering MenuRightSidebar's parameters changes which action each control
                    // triggers.
                    MenuRightSidebar(
                        onDismiss,
                        onRestart,
                        onExit,
                        onExit,
                        onRestart,
                        Modifier
                            .fillMaxSize()
                    )
                }
            }
        }

    }
}

/*
 * Renders an editor toolbar for switching between palette tabs. It fills GameEditorToolbarShell
 * with a back icon in the leading slot and a row of tab buttons as content. The caller owns the
 * selection: it passes currentPalette in and gets the chosen palette back through onSwitchTab. The
 * highlight moves only when the caller updates currentPalette and this recomposes.
 */
package com.android.xcompute.synos.feature.play.editor.components.toolbar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.android.xcompute.synos.feature.play.editor.components.EditorButton
import com.android.xcompute.synos.feature.play.editor.model.EditorTab
import com.android.xcompute.synos.feature.play.editor.model.KeyPaletteState
import com.limelight.R

/**
 * 普通表盘编辑工具栏
 * 职责：在各分类 Tab 之间切换调色板。
 */
@Composable
fun GamePaletteToolbar(
    modifier: Modifier = Modifier,
    isExpanded: Boolean,
    onToggleExpand: () -> Unit,
    onBack: () -> Unit,
    tabs: List<EditorTab>,
    currentPalette: KeyPaletteState,
    onSwitchTab: (KeyPaletteState) -> Unit // 点击 Tab 的回调
) {
    // Expansion state is not held here; isExpanded and onToggleExpand go straight to the shell,
    // and the modifier is applied to the shell rather than to the tab row.
    GameEditorToolbarShell(
        modifier = modifier,
        isExpanded = isExpanded,
        onToggleExpand = onToggleExpand,
        leading = {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.back),
                modifier = Modifier.clickable(onClick = onBack)
            )
        },
        content = {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // 遍历并渲染 Tab 按钮，选中的 Tab 使用高亮色
                tabs.forEach { tab ->
                    val isSelected = tab.targetPalette == currentPalette
                    // A tab is selected when its targetPalette equals currentPalette. If two tabs
                    // share a target, both are highlighted, and if none matches, none is. Clicking
                    // the already selected tab still calls onSwitchTab.
                    EditorButton(
                        text = stringResource(tab.titleResId),
                        onClick = {
                            onSwitchTab(tab.targetPalette) // 点击后切换状态
                        },
                        color = Color(if (isSelected) 0xFF00ADB5 else 0xFF4A5055)
                    )

                }
            }
        }
    )
}

/*
 * Renders the roulette editor toolbar in GameEditorToolbarShell slots: a gray back icon, a hint
 * text showing the item count, and a create-key button. State stays with the caller, which
 * supplies itemCount and the expand flag and receives the back, toggle and create callbacks.
 */
package com.android.xcompute.synos.feature.play.editor.components.toolbar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.limelight.R

/**
 * itemCount is used both as the format argument of the hint text and to enable the create button.
 * For example, 0 disables the button and 3 enables it, so onCreateKey cannot be reached through
 * this button while there are no items.
 */
@Composable
fun GameRouletteToolbar(
    isExpanded: Boolean,
    itemCount: Int,
    onToggleExpand: () -> Unit,
    onBack: () -> Unit,
    onCreateKey: () -> Unit
) {
    // Unlike GamePaletteToolbar, this takes no modifier parameter, so callers cannot size or
    // position the shell.
    GameEditorToolbarShell(
        isExpanded = isExpanded,
        onToggleExpand = onToggleExpand,
        leading = {
            Icon(
                Icons.AutoMirrored.Default.ArrowBack,
                contentDescription = stringResource(R.string.back),
                modifier = Modifier.size(24.dp).clickable(onClick = onBack),
                tint = Color.Gray
            )
        },
        content = {
            // 提示文字，带上当前条目数量
            Text(
                text = stringResource(R.string.game_editor_roulette_hint, itemCount),
                color = Color.LightGray,
                fontSize = 13.sp
            )
        },
        actions = {
            // 主操作按钮，没有条目时禁用
            Button(
                onClick = onCreateKey,
                enabled = itemCount > 0,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF00ADB5),
                    disabledContentColor = Color.Gray
                ),
                content = {
                Text(
                    text = stringResource(R.string.create_key),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
            )
        }
    )
}

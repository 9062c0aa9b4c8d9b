/*
 * Draws a toolbar panel that slides and fades open or closed with isExpanded, and a small tab
 * below it whose taps call onToggleExpand. The caller owns the expansion state; the shell only
 * reports taps and never flips the state itself. Inside the panel, the leading, content and
 * actions slots are laid out left to right in that order.
 */
package com.android.xcompute.synos.feature.play.editor.components.toolbar

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.limelight.R

/**
 * Used by both the panel and the tab, so the two read as one surface.
 */
private val ShellContainerColor = Color(0xFF0F1012)
/**
 * Only the bottom corners are rounded; the tab uses the same shape, so its square top meets the
 * panel's lower edge.
 */
private val ShellShape = RoundedCornerShape(bottomStart = 10.dp, bottomEnd = 10.dp)

/**
 * The collapsible panel and handle of [GameEditorMainToolbar], shared by the palette, combo and
 * roulette toolbars: a leading back slot, the toolbar's own content and optional actions.
 */
@Composable
fun GameEditorToolbarShell(
    modifier: Modifier = Modifier,
    isExpanded: Boolean,
    onToggleExpand: () -> Unit,
    leading: @Composable () -> Unit,
    content: @Composable () -> Unit,
    actions: (@Composable () -> Unit)? = null,
) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // On expand it grows from the top and fades in, and on collapse it shrinks and fades out;
        // while hidden the Row leaves composition and takes no height.
        AnimatedVisibility(
            visible = isExpanded,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut(),
        ) {
            // Background, then border, then padding: the 1dp outline follows the shape's edge, and
            // the 14dp by 8dp padding sits inside it.
            Row(
                modifier = Modifier
                    .background(ShellContainerColor, ShellShape)
                    .border(1.dp, MainToolbarOutlineColor, ShellShape)
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                leading()
                content()
                // A null actions slot emits nothing, so spacedBy leaves no gap after the content.
                actions?.invoke()
            }
        }
        // Outside AnimatedVisibility, so a collapsed panel can always be reopened.
        Box(
            modifier = Modifier
                .offset(y = (-1).dp)
                .background(ShellContainerColor, ShellShape)
                .clickable(onClick = onToggleExpand)
                .padding(start = 22.dp, end = 22.dp, top = 6.dp, bottom = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The triangle is drawn as is when expanded and turned 180 degrees when collapsed; the
            // description names what a tap will do, collapse or expand.
            Icon(
                painter = painterResource(R.drawable.ic_triangle),
                contentDescription = stringResource(if (isExpanded) R.string.collapse else R.string.expand),
                modifier = Modifier
                    .size(width = 10.dp, height = 6.dp)
                    .rotate(if (isExpanded) 0f else 180f),
                tint = Color(0xFFD8D8D8),
            )
        }
    }
}

/*
 * Renders the game editor's toolbar as a collapsible panel with a tab-shaped handle beneath it.
 * The caller owns the expanded state: tapping the handle only calls onToggleExpand, and the panel
 * shows while isExpanded is true, so the toolbar never changes its own visibility. The panel's
 * first row always holds exit, reset and save buttons, with add-key and more buttons gated by
 * flags; a second, scrollable row appears only when quick-add actions are supplied. All text
 * buttons share one private composable, with a square icon-only variant for the more action.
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
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.limelight.R

private val MainToolbarContainerColor = Color(0xFF0F1012)
/**
 * Internal rather than private, so other code in the module can use the same outline color. Its
 * low alpha byte makes it a faint translucent white line.
 */
internal val MainToolbarOutlineColor = Color(0x22FFFFFF)
private val MainToolbarButtonColor = Color(0xFF3A3A3F)
private val MainToolbarSaveButtonColor = Color(0xFF4330C7)
private val MainToolResetButtonColor = Color(0xFF888888)
private val MainToolbarHandleIconColor = Color(0xFFD8D8D8)
/**
 * Only the bottom corners are rounded, so the panel's lower edge follows the same rounded outline
 * as the handle.
 */
private val MainToolbarShape = RoundedCornerShape(
    bottomStart = 10.dp,
    bottomEnd = 10.dp,
    topStart = 0.dp,
    topEnd = 0.dp,
)
/**
 * The 10.dp radius must equal the corner value used in the handle's drawBehind outline, or the
 * stroked arcs would not follow the edge of this filled shape.
 */
private val MainToolbarHandleShape = RoundedCornerShape(
    bottomStart = 10.dp,
    bottomEnd = 10.dp,
)
private val MainToolbarButtonShape = RoundedCornerShape(4.dp)

@Composable
fun GameEditorMainToolbar(
    isExpanded: Boolean,
    onToggleExpand: () -> Unit,
    onExit: () -> Unit,
    onAddKey: () -> Unit,
    showAddKeyAction: Boolean,
    quickAddActions: List<MainToolbarQuickAddAction> = emptyList(),
    onReset: () -> Unit,
    onSave: () -> Unit,
    showMoreAction: Boolean,
    onMoreAction: () -> Unit,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // When collapsed, the panel leaves composition entirely and takes no space, so the handle
        // moves up into its place.
        AnimatedVisibility(
            visible = isExpanded,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut(),
        ) {
            Box(
                modifier = Modifier
                    .background(MainToolbarContainerColor, MainToolbarShape)
                    .border(1.dp, MainToolbarOutlineColor, MainToolbarShape)
                    .padding(start = 14.dp, end = 14.dp, top = 8.dp, bottom = 12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        MainToolbarButton(stringResource(R.string.game_editor_exit_edit), onExit)
                        // Buttons appear in the order exit, add key, more, reset, save; the
                        // optional ones drop out without leaving gaps.
                        if (showAddKeyAction) {
                            MainToolbarButton(stringResource(R.string.game_editor_add_key), onAddKey)
                        }
                        if (showMoreAction) {
                            MainToolbarIconButton(onClick = onMoreAction)
                        }
                        MainToolbarButton(
                            stringResource(R.string.reset),
                            onReset,
                            MainToolResetButtonColor
                        )
                        MainToolbarButton(
                            stringResource(R.string.game_save),
                            onSave,
                            MainToolbarSaveButtonColor
                        )
                    }
                    // horizontalScroll lets any number of quick-add actions fit on one line
                    // without wrapping. rememberScrollState keeps the scroll position across
                    // recompositions while the row is shown.
                    if (quickAddActions.isNotEmpty()) {
                        Row(
                            modifier = Modifier.horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Each label is resolved from its string resource at composition, so
                            // it follows the current locale.
                            quickAddActions.forEach { action ->
                                MainToolbarButton(
                                    stringResource(action.labelRes),
                                    action.onClick
                                )
                            }
                        }
                    }
                }
            }
        }
        // The handle is shown in both states. Shifting it up 1dp puts it over the panel's bottom
        // border, and since it is drawn later its fill hides that border segment, so the two look
        // joined. Padding comes after clickable, so the whole padded tab takes taps.
        Box(
            modifier = Modifier
                .offset(y = (-1).dp)
                .background(MainToolbarContainerColor, MainToolbarHandleShape)
                // Outline the left, bottom and right edges of the handle, leaving the top open
                .drawBehind {
                    // The stroke is centered on the path, so each edge is inset by half its width
                    // to keep the line inside the bounds. At density 2: stroke 2px, half 1px,
                    // corner 20px.
                    val stroke = 1.dp.toPx()
                    val half = stroke / 2f
                    val corner = 10.dp.toPx()
                    // The handle measures 54dp by 24dp from its padding and icon, i.e. 108 by 48px
                    // at density 2. The path runs down the left edge at x=1, turns through a 40px
                    // arc box (x 1 to 41, y 7 to 47), runs along the bottom at y=47, turns through
                    // the mirrored box (x 67 to 107), and goes back up at x=107.
                    val path = Path().apply {
                        moveTo(half, 0f)
                        lineTo(half, size.height - corner)
                        // Angles are clockwise from the positive x axis with y pointing down, so
                        // 180° is the box's left point and sweeping -90° ends at its bottom point.
                        // forceMoveTo false joins the arc to the line before it.
                        arcTo(
                            rect = Rect(
                                left = half,
                                top = size.height - half - corner * 2f,
                                right = half + corner * 2f,
                                bottom = size.height - half
                            ),
                            startAngleDegrees = 180f,
                            sweepAngleDegrees = -90f,
                            forceMoveTo = false
                        )
                        lineTo(size.width - corner, size.height - half)
                        arcTo(
                            rect = Rect(
                                left = size.width - corner * 2f - half,
                                top = size.height - half - corner * 2f,
                                right = size.width - half,
                                bottom = size.height - half
                            ),
                            startAngleDegrees = 90f,
                            sweepAngleDegrees = -90f,
                            forceMoveTo = false
                        )
                        // Ends at the top without closing, since a closing segment would draw a
                        // line across the join with the panel.
                        lineTo(size.width - half, 0f)
                    }
                    drawPath(
                        path = path,
                        color = MainToolbarOutlineColor,
                        style = Stroke(width = stroke)
                    )
                }
                .clickable(onClick = onToggleExpand)
                .padding(start = 22.dp, end = 22.dp, top = 6.dp, bottom = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The description names the action a tap performs, so it reads collapse while the
            // panel is open.
            Icon(
                painter = painterResource(R.drawable.ic_triangle),
                contentDescription = if (isExpanded) stringResource(R.string.collapse) else stringResource(
                    R.string.expand
                ),
                modifier = Modifier
                    .size(width = 10.dp, height = 6.dp)
                    .rotate(if (isExpanded) 0f else 180f),
                tint = MainToolbarHandleIconColor
            )
        }
    }
}

/**
 * Height is fixed at 32dp, and width comes from the text plus 14dp of padding on each side. clip
 * comes before background and clickable so both the fill and the touch ripple keep the rounded
 * shape.
 */
@Composable
private fun MainToolbarButton(
    text: String,
    onClick: () -> Unit,
    containerColor: Color = MainToolbarButtonColor,
) {
    Box(
        modifier = Modifier
            .height(32.dp)
            .clip(MainToolbarButtonShape)
            .background(containerColor)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(horizontal = 14.dp)
        )
    }
}

/**
 * A square 32dp box, so it matches the text buttons' height in the same row.
 */
@Composable
private fun MainToolbarIconButton(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(32.dp)
            .clip(MainToolbarButtonShape)
            .background(MainToolbarButtonColor)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = stringResource(R.string.more),
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
    }
}

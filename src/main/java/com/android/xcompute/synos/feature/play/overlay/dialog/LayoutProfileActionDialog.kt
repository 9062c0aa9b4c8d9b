/*
 * Shows a modal action sheet for one saved layout profile: the profile name as a title, four
 * full-width actions (use, edit, rename and delete) and a cancel line. Each action row is drawn by
 * the private LayoutProfileActionButton helper, which forwards taps to the callback it is given;
 * delete differs only in its text colour. Back press and the cancel text both go to onDismiss,
 * while each action calls only its own callback, so the caller decides whether the dialog closes
 * afterwards. The only state held is the remembered interaction sources.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.android.xcompute.synos.core.designsystem.themes.dialogCutShape
import com.limelight.R

/**
 * The dialog stays on screen for as long as the caller keeps composing this function, so the
 * caller must stop showing it after a callback if it should close.
 */
@Composable
fun LayoutProfileActionDialog(
    profileName: String,
    onUse: () -> Unit,
    onEdit: () -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    // With usePlatformDefaultWidth off, the dialog window is not narrowed to the platform default
    // width. With decorFitsSystemWindows off, the content can extend behind the system bars, so
    // the scrim below can cover the whole screen.
    Dialog(
        onDismissRequest = onDismiss,
        properties =
            DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = false,
            ),
    ) {
        // Full-size layer that draws the scrim colour behind the panel.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(LayoutProfileActionDialogColors.scrim),
            contentAlignment = Alignment.TopStart,
        ) {
            // The 24dp horizontal padding keeps the panel away from the screen edges before the
            // width cap below is applied.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                contentAlignment = Alignment.Center,
            ) {
                // maxWidth here is the width left after the 24dp side padding. For example, a
                // 400dp-wide window leaves 352dp, so the panel is capped at 336dp, while a
                // 320dp-wide window leaves 272dp and the panel uses all of it.
                BoxWithConstraints {
                    // Panel fills the available width but never grows beyond 336dp
                    val surfaceWidth = minOf(maxWidth, 336.dp)

                    Surface(
                        modifier = Modifier.width(surfaceWidth),
                        shape = dialogCutShape,
                        color = LayoutProfileActionDialogColors.panelBackground,
                        shadowElevation = 8.dp,
                    ) {
                        // The 25dp side padding leaves 286dp for content when the panel is at its
                        // full 336dp.
                        Column(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        horizontal = 25.dp,
                                        vertical = 32.dp,
                                    ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Long profile names wrap to at most two lines, and any text beyond
                            // that is cut off.
                            Text(
                            text = profileName,
                            modifier = Modifier.fillMaxWidth(),
                            color = LayoutProfileActionDialogColors.title,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            lineHeight = 22.sp,
                            maxLines = 2,
                        )
                            Spacer(
                                modifier = Modifier.height(20.dp),
                            )
                            // Each action button runs only its own callback and never calls
                            // onDismiss.
                            LayoutProfileActionButton(
                            text = stringResource(R.string.game_custom_layout_use),
                            textColor = LayoutProfileActionDialogColors.primaryActionText,
                            onClick = onUse,
                        )
                            Spacer(
                                modifier = Modifier.height(12.dp),
                            )
                            LayoutProfileActionButton(
                            text = stringResource(R.string.game_custom_layout_edit),
                            textColor = LayoutProfileActionDialogColors.primaryActionText,
                            onClick = onEdit,
                        )
                            Spacer(
                                modifier = Modifier.height(12.dp),
                            )
                            LayoutProfileActionButton(
                            text = stringResource(R.string.game_custom_layout_rename),
                            textColor = LayoutProfileActionDialogColors.primaryActionText,
                            onClick = onRename,
                        )
                            Spacer(
                                modifier = Modifier.height(12.dp),
                            )
                            // Delete uses the same button as the other actions, with only the
                            // destructive text colour to set it apart.
                            LayoutProfileActionButton(
                            text = stringResource(R.string.game_custom_layout_delete),
                            textColor = LayoutProfileActionDialogColors.destructiveActionText,
                            onClick = onDelete,
                        )
                            // The larger 24dp gap, against 12dp between the actions, separates
                            // cancel from the action group.
                            Spacer(
                                modifier = Modifier.height(24.dp),
                            )
                            // Remembering the source keeps the same instance across recompositions
                            // of this dialog.
                            val cancelInteractionSource = remember { MutableInteractionSource() }
                            // Tapping cancel runs the same onDismiss used for back press and
                            // outside taps. The vertical padding is applied inside the clickable,
                            // so the padded area is also tappable. Because indication is null, a
                            // tap shows no ripple.
                            Text(
                            text = stringResource(R.string.cancel),
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .clickable(
                                        interactionSource = cancelInteractionSource,
                                        indication = null,
                                        onClick = onDismiss,
                                    ).padding(
                                        horizontal = 16.dp,
                                        vertical = 6.dp,
                                    ),
                                color = LayoutProfileActionDialogColors.cancelText,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Center,
                                lineHeight = 18.sp,
                                maxLines = 2,
                            )
                            }
                    }
                }
            }
        }
    }
}

/**
 * Draws one full-width tappable row with centred text on the shared action background. Each call
 * site gets its own remembered interaction source.
 */
@Composable
private fun LayoutProfileActionButton(
    text: String,
    textColor: Color,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }

    // The minimum height works out as follows: one text line is 20sp line height plus 2 × 14dp
    // padding, which is 48dp at default font scale. Two lines grow the row to about 68dp. The
    // zero-radius shape gives square corners, and a null indication means the press shows no
    // visual feedback.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .background(
                    color = LayoutProfileActionDialogColors.actionBackground,
                    shape = RoundedCornerShape(0.dp),
                ).clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick,
                ).padding(
                    horizontal = 16.dp,
                    vertical = 14.dp,
                ),
        contentAlignment = Alignment.Center,
    ) {
        // The text fills the row width so that centred alignment applies across the whole row.
        // Labels longer than two lines are cut off.
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            color = textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
            maxLines = 2,
        )
    }
}

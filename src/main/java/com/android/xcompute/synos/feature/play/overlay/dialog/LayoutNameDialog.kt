/*
 * Shows a full-window dialog with a centred card for entering a layout name and picks one of two
 * bodies by isRename to hold the field and buttons. The caller owns the text and works out
 * isDuplicate; this function only derives whether confirm is enabled and passes that down.
 * DialogActionText is the shared tappable action text, and RenameDialogActionText forwards to it
 * unchanged.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.android.xcompute.synos.core.designsystem.themes.dialogCutShape

/**
 * Asks for a custom layout's name: the light body when a layout is created, the dark one, like the
 * layout's action sheet it is opened from, when one is renamed. Confirm needs a non-blank name no
 * other layout has.
 */
@Composable
fun LayoutNameDialog(
    title: String,
    value: String,
    isDuplicate: Boolean,
    isRename: Boolean,
    onValueChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A blank or whitespace-only name, or a duplicate, disables confirm; for example '  ' gives
    // false even when it is not a duplicate.
    val isConfirmEnabled = value.isNotBlank() && !isDuplicate
    // usePlatformDefaultWidth = false lets the content span the whole window so the scrim can
    // cover it; decorFitsSystemWindows = false extends the window behind the system bars.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        // The rename variant dims the screen with its own scrim, and the create variant leaves it
        // transparent; the 24dp side padding keeps the card away from the edges.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(if (isRename) RenameLayoutNameDialogColors.scrim else Color.Transparent)
                .padding(horizontal = 24.dp),
            contentAlignment = Alignment.Center,
        ) {
            BoxWithConstraints {
                // The card width is the smaller of 336dp and the width left after padding; on a
                // 320dp window that is 320 − 48 = 272dp.
                Surface(
                    modifier = Modifier.width(minOf(maxWidth, 336.dp)),
                    shape = dialogCutShape,
                    color = if (isRename) RenameLayoutNameDialogColors.panelBackground else Color.White,
                    shadowElevation = 8.dp,
                ) {
                    // Both bodies get the same values, but in a different order: the rename body
                    // takes onValueChange before isDuplicate.
                    if (isRename) {
                        RenameLayoutNameDialogBody(title, value, onValueChange, isDuplicate, isConfirmEnabled, onDismiss, onConfirm).Content()
                    } else {
                        DefaultLayoutNameDialogBody(title, value, isDuplicate, isConfirmEnabled, onValueChange, onDismiss, onConfirm)()
                    }
                }
            }
        }
    }
}

/** A dialog's text action; a disabled one takes no taps and shows only its color. */
@Composable
internal fun DialogActionText(
    text: String,
    color: Color,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Full width and at least 44dp tall; indication = null means a tap shows no press feedback.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 44.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = enabled,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = color,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Same as DialogActionText, with the colour passed under the name textColor.
 */
@Composable
internal fun RenameDialogActionText(
    text: String,
    textColor: Color,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    DialogActionText(text, textColor, enabled, onClick, modifier)
}

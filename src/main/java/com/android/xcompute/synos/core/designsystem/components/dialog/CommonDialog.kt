/*
 * Shows a full-screen modal dialog: a dimmed backdrop with a centred card holding an optional
 * title, an optional icon, a message or custom content, and one or two text buttons. CommonDialog
 * sets the window behaviour and picks the confirm colour, then hands everything to DialogContent.
 * DialogContent lays out the card and delegates to DialogIcon and DialogActions. DialogActions
 * chooses side-by-side or stacked buttons from the width left inside the card. The dialog stays up
 * only while the caller keeps passing show as true; nothing here changes it, so the callbacks must
 * do that.
 */
package com.android.xcompute.synos.core.designsystem.components.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.android.xcompute.synos.core.designsystem.themes.colorED4245
import com.android.xcompute.synos.core.designsystem.themes.diagonalCutShape
import com.android.xcompute.synos.core.designsystem.themes.emberRealmBlack
import com.limelight.R

/**
 * The default button labels are read from string resources while composing, so they follow the
 * current locale. When content is non-null it replaces message in the body.
 */
@Composable
fun CommonDialog(
    show: Boolean,
    title: String = "",
    message: String = "",
    content: (@Composable () -> Unit)? = null,
    iconType: CommonDialogContract.IconType? = null,
    confirmText: String = stringResource(R.string.dialog_ok),
    dismissText: String = stringResource(R.string.dialog_cancel),
    showDismissButton: Boolean = true,
    confirmButtonDelete: Boolean = false,
    dismissOnBackPress: Boolean = true,
    dismissOnClickOutside: Boolean = true,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Returning before Dialog removes the window entirely when show turns false, rather than
    // hiding it.
    if (!show) return

    // With usePlatformDefaultWidth false the window is not held to the platform's dialog width, so
    // the Box below can fill it with the scrim and DialogContent can size the card itself. With
    // decorFitsSystemWindows false the window content is not inset for the system bars.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = dismissOnClickOutside,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        // Full-window scrim of black at 60% alpha, behind the centred card.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.6f))
        ) {
            // onDismiss is passed as onCancel, so the cancel button, a back press and an outside
            // tap all call the same callback.
            DialogContent(
                title = title,
                message = message,
                content = content,
                iconType = iconType,
                confirmText = confirmText,
                cancelText = dismissText,
                showCancelButton = showDismissButton,
                // A destructive confirm (delete, exit, reset) is drawn in the palette's red.
                confirmColor = if (confirmButtonDelete) colorED4245 else Color(0xFF3929A2),
                onConfirm = onConfirm,
                onCancel = onDismiss,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}

/**
 * A text-only button with no background and no ripple, at least 40dp tall. It fills its slot's
 * width, so its size comes from the parent: a full column row, or a weighted share of a Row.
 */
@Composable
private fun DialogButton(
    text: String,
    textColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 40.dp)
            .background(
                Color.Transparent
            )
            .noRippleClickable(onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
            color = textColor,
            fontSize = 20.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = 24.sp,
            maxLines = 3
        )
    }
}

/**
 * Stacks the title, icon, body and actions top to bottom inside a card with a cut shape. Each
 * section adds its own bottom padding, so a section that is left out also removes its gap.
 */
@Composable
private fun DialogContent(
    title: String,
    message: String,
    content: (@Composable () -> Unit)?,
    iconType: CommonDialogContract.IconType?,
    confirmText: String,
    cancelText: String,
    showCancelButton: Boolean,
    confirmColor: Color,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        BoxWithConstraints {
            // The card is capped at 336dp. On a 360dp screen the 24dp side padding leaves 312dp,
            // so the card is 312dp wide. On a 480dp screen 432dp would be left, so the cap gives
            // 336dp.
            val dialogWidth = minOf(maxWidth, 336.dp)
            Surface(
                modifier = Modifier.width(dialogWidth),
                shape = diagonalCutShape,
                color = Color(0xFFEFF3F6),
                shadowElevation = 8.dp
            ) {
                Column(
                    modifier = Modifier.padding(horizontal = 25.dp, vertical = 37.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // An empty title draws nothing. The gap below it is 24dp when an icon follows
                    // and 16dp when the body follows directly.
                    if (title.isNotEmpty()) {
                        Text(
                            text = title,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    bottom = if (iconType != null) 24.dp else 16.dp
                                ),
                            color = emberRealmBlack,
                            fontSize = 21.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            lineHeight = 26.sp
                        )
                    }

                    iconType?.let {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 12.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            DialogIcon(it)
                        }
                    }

                    // The body box and its 32dp gap are always drawn, even when message is empty
                    // and content is null.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 32.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Custom content takes precedence, and message is ignored whenever content
                        // is given.
                        if (content != null) {
                            content()
                        } else {
                            Text(
                                text = message,
                                color = Color(0xFF666666),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                                textAlign = TextAlign.Center,
                                lineHeight = 20.sp
                            )
                        }
                    }

                    DialogActions(
                        confirmText = confirmText,
                        cancelText = cancelText,
                        showCancelButton = showCancelButton,
                        confirmColor = confirmColor,
                        onConfirm = onConfirm,
                        onCancel = onCancel
                    )
                }
            }
        }
    }
}

/**
 * Only Warning uses a drawable, sized 48dp. Error, Success and Info are drawn as a coloured glyph
 * at 48sp. Any other IconType falls through the else branch and draws nothing, but DialogContent
 * still adds the 12dp gap for it.
 */
@Composable
private fun DialogIcon(type: CommonDialogContract.IconType) {
    when (type) {
        is CommonDialogContract.IconType.Warning -> {
            Image(
                painter = painterResource(R.drawable.ic_dialog_warning),
                contentDescription = stringResource(R.string.warning),
                modifier = Modifier.size(48.dp)
            )
        }

        is CommonDialogContract.IconType.Error -> {
            Text(text = "✖", color = Color.Red, fontSize = 48.sp)
        }

        is CommonDialogContract.IconType.Success -> {
            Text(text = "✓", color = Color(0xFF7DD73D), fontSize = 48.sp)
        }

        is CommonDialogContract.IconType.Info -> {
            Text(text = "i", color = Color.Blue, fontSize = 48.sp)
        }

        else -> {}
    }
}

@Composable
private fun DialogActions(
    confirmText: String,
    cancelText: String,
    showCancelButton: Boolean,
    confirmColor: Color,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // maxWidth here is the card width minus the column's 25dp side padding. A 336dp card
        // leaves 286dp, which gives a Row. On a 320dp screen the card is 272dp, leaving 222dp, so
        // the two buttons stack. A lone confirm button never stacks.
        val shouldStackVertically = showCancelButton && maxWidth < 260.dp

        if (shouldStackVertically) {
            // When stacked, confirm sits on top and cancel below. Both buttons fill the width, so
            // the Start alignment has no visible effect.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                DialogButton(confirmText, confirmColor, onConfirm)
                DialogButton(cancelText, emberRealmBlack, onCancel)
            }
        } else {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                if (showCancelButton) {
                    // Both buttons take weight 1f after the 16dp spacer, so they split the rest
                    // evenly: at 286dp each gets 135dp. Cancel is on the left and confirm on the
                    // right. Without a cancel button, confirm takes the whole row.
                    DialogButton(cancelText, emberRealmBlack, onCancel, Modifier.weight(1f))
                    Spacer(Modifier.width(16.dp))
                }
                DialogButton(confirmText, confirmColor, onConfirm, Modifier.weight(1f))
            }
        }
    }
}

/**
 * The interaction source is remembered, so the same instance is kept across recompositions at each
 * call site. A null indication removes the ripple, so a press gives no visual feedback. then
 * appends the clickable to the receiver's chain and keeps any earlier modifiers.
 */
@Composable
private fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier {
    val interactionSource = remember { MutableInteractionSource() }
    return then(
        Modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onClick
        )
    )
}

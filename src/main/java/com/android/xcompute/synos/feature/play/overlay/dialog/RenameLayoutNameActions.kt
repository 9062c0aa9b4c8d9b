/*
 * Renders the cancel and confirm actions of the rename-layout dialog. It either stacks them in a
 * column or places them side by side, depending on the width the enclosing BoxWithConstraints
 * allows. layoutNameActions builds a RenameLayoutNameActions holder from the callbacks and enable
 * flag, then invokes it with its own receiver scope, so the layout choice reads the caller's
 * constraints. Cancel is always enabled and calls onDismiss. Confirm follows isConfirmEnabled for
 * both its click handling and its colour.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.limelight.R

/**
 * Holds the callbacks and confirm state for a single composition call, since layoutNameActions
 * creates a new instance each time it runs.
 */
private class RenameLayoutNameActions(
    private val onDismiss: () -> Unit,
    private val isConfirmEnabled: Boolean,
    private val onConfirm: () -> Unit,
) {
    @Composable
    operator fun invoke(dialogBoxScope: BoxWithConstraintsScope) {
        // Narrow dialogs stack the actions vertically instead of side by side
        if (dialogBoxScope.maxWidth < 240.dp) {
            // With a maxWidth of 200.dp this column is used. At exactly 240.dp the row below is
            // chosen, because the comparison is strict.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                RenameDialogActionText(
                    text = stringResource(R.string.cancel),
                    textColor = RenameLayoutNameDialogColors.cancelText,
                    enabled = true,
                    onClick = onDismiss,
                )
                // The disabled colour is paired with enabled = false, so a blocked confirm looks
                // inactive as well as ignoring taps.
                RenameDialogActionText(
                    text = stringResource(R.string.dialog_ok),
                    textColor =
                        if (isConfirmEnabled) {
                            RenameLayoutNameDialogColors.confirmText
                        } else {
                            RenameLayoutNameDialogColors.confirmTextDisabled
                        },
                    enabled = isConfirmEnabled,
                    onClick = onConfirm,
                )
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both actions take weight 1f, so they split whatever width is left after the
                // fixed 24.dp spacer equally. For example, a 300.dp row gives each one 138.dp.
                RenameDialogActionText(
                    text = stringResource(R.string.cancel),
                    textColor = RenameLayoutNameDialogColors.cancelText,
                    enabled = true,
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                )
                Spacer(modifier = Modifier.width(24.dp))
                RenameDialogActionText(
                    text = stringResource(R.string.dialog_ok),
                    textColor =
                        if (isConfirmEnabled) {
                            RenameLayoutNameDialogColors.confirmText
                        } else {
                            RenameLayoutNameDialogColors.confirmTextDisabled
                        },
                    enabled = isConfirmEnabled,
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * The receiver is passed on as this, so the width check inside the holder uses the constraints of
 * the BoxWithConstraints that calls this function. Arguments are given positionally in the
 * constructor's order, which differs from this function's parameter order.
 */
@Composable
internal fun BoxWithConstraintsScope.layoutNameActions(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    isConfirmEnabled: Boolean,
) {
    RenameLayoutNameActions(onDismiss, isConfirmEnabled, onConfirm)(this)
}

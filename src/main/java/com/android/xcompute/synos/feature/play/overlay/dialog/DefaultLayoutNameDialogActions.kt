/*
 * Builds the cancel and OK actions of the layout-name dialog as a lambda over
 * BoxWithConstraintsScope, so it must be hosted in a BoxWithConstraints and reads that box's
 * maxWidth when composed. Below 250dp the two actions stack in a Column 12dp apart; otherwise they
 * share a Row. The cancel action is passed enabled = true in both branches, while the OK action
 * takes both its enabled flag and its colour from isConfirmEnabled, so a caller changes one flag
 * to grey out and disable it.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.android.xcompute.synos.core.designsystem.themes.EmberRealmBlack
import com.limelight.R

@Suppress("FunctionName")
internal fun DefaultLayoutNameDialogActions(
    onDismiss: () -> Unit,
    isConfirmEnabled: Boolean,
    onConfirm: () -> Unit,
): @Composable BoxWithConstraintsScope.() -> Unit {
    return {
        // Narrow dialogs stack the actions vertically instead of side by side.
        if (maxWidth < 250.dp) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                DialogActionText(
                    text = stringResource(R.string.cancel),
                    color = EmberRealmBlack,
                    enabled = true,
                    onClick = onDismiss,
                )
                // The OK colour switches to the grey value whenever isConfirmEnabled is false,
                // matching the enabled flag passed alongside it.
                DialogActionText(
                    text = stringResource(R.string.dialog_ok),
                    color = if (isConfirmEnabled) Color(0xFF3929A2) else Color(0xFF9AA3AC),
                    enabled = isConfirmEnabled,
                    onClick = onConfirm,
                )
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
            ) {
                // Both actions carry weight(1f), so they split what is left after the 16dp spacer:
                // a 300dp row gives each (300 - 16) / 2 = 142dp.
                DialogActionText(
                    text = stringResource(R.string.cancel),
                    color = EmberRealmBlack,
                    enabled = true,
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                )
                Spacer(modifier = Modifier.width(16.dp))
                DialogActionText(
                    text = stringResource(R.string.dialog_ok),
                    color = if (isConfirmEnabled) Color(0xFF3929A2) else Color(0xFF9AA3AC),
                    enabled = isConfirmEnabled,
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

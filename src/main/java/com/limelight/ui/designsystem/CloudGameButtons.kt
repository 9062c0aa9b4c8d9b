/*
 * Provides a Material 3 filled button for primary actions that records each click through UiTrace
 * before running the caller's handler.
 */
package com.limelight.ui.designsystem

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.limelight.utils.UiTrace

@Composable
fun CloudGamePrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // The trace runs before onClick, so a click is recorded even if the handler throws; heightIn
    // sets only a 48dp minimum, and maxLines = 1 keeps the label on one line.
    Button(
        onClick = {
            UiTrace.click("CloudGamePrimaryButton:$text", "app/src/main/java/com/limelight/ui/designsystem/CloudGameButtons.kt")
            onClick()
        },
        modifier = modifier.heightIn(min = 48.dp),
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary, contentColor = MaterialTheme.colorScheme.onPrimary),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp)
    ) { Text(text = text, maxLines = 1) }
}

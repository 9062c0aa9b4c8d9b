/*
 * Renders the body of a forced-update prompt from a client version policy: a bold title, a
 * message, an optional latest-version line, and two full-width actions. When the policy's title or
 * message is blank, a localized default string is shown in its place. The composable keeps no
 * state of its own. The caller decides what happens on update and on retry through the two
 * callbacks.
 */
package com.limelight.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.limelight.R
import com.limelight.backend.CentralControlClient

/**
 * Layout is a single column with 24dp padding and 16dp gaps between items. The primary download
 * button comes before the lower-emphasis retry text button.
 */
@Composable
internal fun ForceUpdateDialogContent(
    policy: CentralControlClient.ClientVersionPolicy,
    onUpdate: () -> Unit,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // ifBlank also treats whitespace-only text as missing, so a title of "  " falls back to
        // the resource string.
        Text(
            text = policy.title.ifBlank { stringResource(R.string.force_update_title) },
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = policy.message.ifBlank { stringResource(R.string.force_update_message) },
            color = Color(0xFF4A4A4A),
            fontSize = 14.sp,
            lineHeight = 21.sp,
        )
        // The version line is left out entirely when latestVersionName is blank, so the formatted
        // string is never shown with an empty value.
        if (policy.latestVersionName.isNotBlank()) {
            Text(
                text = stringResource(R.string.force_update_version, policy.latestVersionName),
                fontSize = 13.sp,
            )
        }
        Button(
            onClick = onUpdate,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.force_update_download_action))
        }
        TextButton(
            onClick = onRetry,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.force_update_retry_action))
        }
    }
}

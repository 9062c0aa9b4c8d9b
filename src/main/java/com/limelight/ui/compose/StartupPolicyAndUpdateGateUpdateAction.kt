/*
 * Builds an update callback that reads the policy state at click time, so a later-loaded policy
 * counts. It opens a non-blank download link externally, otherwise falls back to the store
 * handler.
 */
package com.limelight.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import com.limelight.backend.CentralControlClient

internal fun startupUpdateAction(
    context: Context,
    onOpenGooglePlayUpdate: () -> Unit,
    policyState: MutableState<CentralControlClient.ClientVersionPolicy?>,
): () -> Unit =
    {
        val downloadUrl = policyState.value?.downloadUrl.orEmpty()
        if (downloadUrl.isNotBlank()) {
            openExternalUrl(context, downloadUrl)
        } else {
            onOpenGooglePlayUpdate()
        }
    }

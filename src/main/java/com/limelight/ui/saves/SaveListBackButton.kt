/*
 * Renders a back-arrow icon button that calls the stored onBack lambda on every click.
 */
package com.limelight.ui.saves

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class SaveListBackButton(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        // The arrow icon gets a null content description, so it carries no label of its own.
        IconButton(
            onClick = onBack,
            content = {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            },
        )
    }
}

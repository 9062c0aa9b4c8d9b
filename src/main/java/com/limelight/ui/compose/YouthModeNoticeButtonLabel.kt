/*
 * Supplies a bold, single-line label for a row-scoped button. The label text depends only on the
 * youth-mode flag passed in.
 */
package com.limelight.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.limelight.R

private fun youthModeButtonLabel(youthModeEnabled: Boolean): @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(
                if (youthModeEnabled) {
                    // With true, the acknowledge string is shown; with false, the later string.
                    // maxLines keeps either string to one line.
                    R.string.youth_mode_acknowledge
                } else {
                    R.string.youth_mode_later
                },
            ),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }

/*
 * Renders the body of a dialog shown while a launch is pending: a spinner, a bold title and a
 * status line, all centered in a column. The message passed in at construction becomes the status
 * line unless it is blank, in which case a default string resource is shown instead.
 */
package com.limelight.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.limelight.R

class LaunchPendingDialogContent(
        private val message: String,
) {
    @Composable
    operator fun invoke() {
        Column(
                modifier = Modifier
                    .padding(horizontal = 24.dp, vertical = 28.dp),
                horizontalAlignment = Alignment.Companion.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(
                        space = 14.dp
                )
        ) {
            // The spinner has a fixed 34dp size and a 3dp stroke. Because no progress value is
            // given, it spins indeterminately.
            CircularProgressIndicator(
                    modifier = Modifier
                        .size(34.dp),
                    color = Color(4281936290L),
                    strokeWidth = 3.dp
            )
            Text(
                    text = stringResource(R.string.cloud_game_launch_pending_title),
                    fontWeight = FontWeight.Companion.Bold,
                    color = Color.Black,
                    fontSize = 18.sp,
                    textAlign = TextAlign.Companion.Center
            )
            Text(
                    text = if (message.isBlank()) stringResource(R.string.cloud_game_launch_pending_default) else message,
                    fontWeight = FontWeight.Companion.Medium,
                    color = Color(4284900966L),
                    fontSize = 13.sp,
                    textAlign = TextAlign.Companion.Center,
                    lineHeight = 18.sp
            )
        }
    }
}

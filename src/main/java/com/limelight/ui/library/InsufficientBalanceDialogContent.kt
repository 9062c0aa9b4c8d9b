/*
 * Renders the body of a dialog telling the user their balance is too low: a centered bold title, a
 * centered explanatory message and a row of two buttons. The caller supplies both actions when
 * constructing the instance, and invoking it from a composable emits the layout. Each button only
 * forwards its click to the matching lambda, so closing the dialog or starting a subscription is
 * up to those lambdas.
 */
package com.limelight.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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

class InsufficientBalanceDialogContent(
        private val onDismiss: () -> Unit,
        private val onSubscribe: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The padding is 24dp on the sides and 28dp at top and bottom. spacedBy puts 14dp between
        // the title, the message and the button row, with no extra space before the first child or
        // after the last.
        Column(
                modifier = Modifier
                    .padding(horizontal = 24.dp, vertical = 28.dp),
                verticalArrangement = Arrangement.spacedBy(
                        space = 14.dp
                ),
                horizontalAlignment = Alignment.Companion.Start
        ) {
            // The column aligns its children to the start, so the full width is what makes the
            // centering relative to the dialog rather than to the text's own width.
            Text(
                    text = stringResource(R.string.cloud_game_insufficient_balance_title),
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = Color.Black,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Companion.Bold,
                    textAlign = TextAlign.Companion.Center
            )
            Text(
                    text = stringResource(R.string.cloud_game_insufficient_balance_message),
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = Color(4284900966L),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Companion.Medium,
                    textAlign = TextAlign.Companion.Center,
                    lineHeight = 18.sp
            )
            // The row spans the full width so that the weighted buttons below can divide it.
            Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(
                            space = 12.dp
                    ),
                    verticalAlignment = Alignment.Companion.Top
            ) {
                // Both buttons take weight 1, so they split the width left after the 12dp gap
                // equally; for example, a 300dp row gives each button 144dp.
                TextButton(
                        onClick = onDismiss,
                        modifier = Modifier
                            .weight(1.0f),
                        content = { Text(text = stringResource(R.string.dialog_cancel)) }
                )
                // Only the subscribe label is bold, which sets it apart from the cancel button.
                TextButton(
                        onClick = onSubscribe,
                        modifier = Modifier
                            .weight(1.0f),
                        content = { Text(text = stringResource(R.string.cloud_game_insufficient_balance_subscribe), fontWeight = FontWeight.Bold) }
                )
            }
        }
    }
}

/*
 * Renders a scrolling notice for youth mode that shows a fixed "14+" badge, a title block, an
 * intro, two numbered feature rows and a set of action buttons. The caller supplies the current
 * enabled state, the two restricted hours and three click callbacks. The screen keeps no state of
 * its own. The enabled flag changes three things: whether the green status badge shows, the label
 * of the primary button, and whether the enable-only text button is offered.
 */
package com.limelight.ui.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.themes.ticketButtonShape
import com.android.xcompute.synos.core.designsystem.themes.zeroBoundaryGreen
import com.limelight.R

/**
 * Each button hands its click straight to the matching callback with no checks, so the caller
 * decides what each action does under the current enabled state.
 */
@Composable
internal fun YouthModeNoticeContent(
    youthModeEnabled: Boolean,
    restrictedStartHour: Int,
    restrictedEndHour: Int,
    onAcknowledge: () -> Unit,
    onVerifyIdentity: () -> Unit,
    onEnable: () -> Unit,
) {
    // The scroll modifier comes before the padding, so the padding sits inside the scrolled
    // content and moves with it rather than staying as a fixed frame.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 26.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The clip comes before the background so the fill takes the rounded 8.dp corners; the
            // other way round the square corners would still be painted.
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFF1D1768)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "14+",
                    color = zeroBoundaryGreen,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(
                    text = stringResource(R.string.youth_mode_title),
                    color = Color(0xFF1F1F1F),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 27.sp,
                )
                Text(
                    text = stringResource(R.string.youth_mode_subtitle),
                    color = Color(0xFF666666),
                    fontSize = 13.sp,
                )
            }
        }
        Text(
            text = stringResource(R.string.youth_mode_intro),
            color = Color(0xFF4A4A4A),
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )

        // The 16.dp spacing is applied on both sides of the divider box, so each feature row sits
        // 16.dp from the line.
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            YouthModeFeatureRow(
                "01",
                stringResource(R.string.youth_mode_payment_title),
                stringResource(R.string.youth_mode_payment_summary),
            )
            // A full-width box 1.dp tall with a solid fill serves as the divider between the two
            // feature rows.
            Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFFE0E3E6)))
            // The two hours are passed as format arguments, start first and end second, so the
            // placeholders in the summary string must take two integers in that order. For
            // example, 22 and 6 fill the first and second slots as given.
            YouthModeFeatureRow(
                "02",
                stringResource(R.string.youth_mode_time_title),
                stringResource(
                    R.string.youth_mode_time_summary,
                    restrictedStartHour,
                    restrictedEndHour,
                ),
            )
        }
        // The badge uses clip, then background, then padding, so the padding falls inside the
        // tinted rounded pill instead of around it.
        if (youthModeEnabled) {
            Text(
                text = stringResource(R.string.youth_mode_enabled),
                color = Color(0xFF257A43),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .background(Color(0xFFE3F5D4))
                    .padding(horizontal = 10.dp, vertical = 6.dp),
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The minimum heights step down from 50.dp to 48.dp to 44.dp across the three buttons.
            // Because heightIn only sets a floor, each button can still grow if its label wraps or
            // the text is scaled up.
            Button(
                onClick = onAcknowledge,
                modifier = Modifier.fillMaxWidth().heightIn(min = 50.dp),
                shape = ticketButtonShape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            ) {
                // The label changes with the enabled flag, but the click still goes to
                // onAcknowledge in both cases, so the caller must handle enabling when the flag is
                // false.
                Text(
                    text = stringResource(
                        if (youthModeEnabled) {
                            R.string.youth_mode_continue
                        } else {
                            R.string.youth_mode_enable_and_continue
                        },
                    ),
                    fontWeight = FontWeight.Bold,
                )
            }
            OutlinedButton(
                onClick = onVerifyIdentity,
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                shape = ticketButtonShape,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = MaterialTheme.colorScheme.primary,
                ),
            ) {
                Text(
                    stringResource(R.string.youth_mode_real_name_now),
                    fontWeight = FontWeight.Bold,
                )
            }
            // The enable-only action appears only while the mode is off, which gives a way to
            // switch it on apart from the acknowledge path.
            if (!youthModeEnabled) {
                TextButton(
                    onClick = onEnable,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp),
                ) {
                    Text(
                        stringResource(R.string.youth_mode_enable_only),
                        color = Color(0xFF65746F),
                    )
                }
            }
        }
    }
}

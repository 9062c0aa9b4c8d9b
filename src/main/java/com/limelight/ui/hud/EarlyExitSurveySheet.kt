/*
 * Shows a modal bottom sheet that asks why the player left a game early, with a fixed list of
 * reason codes shown as checkbox rows, a free-text field, and submit and skip buttons.
 * EarlyExitSurveySheet keeps the chosen codes and the typed text in remembered state, and each row
 * toggles its code in that set. Submit is enabled once a reason is picked or the text is not
 * blank, and it sends the codes and trimmed text to onSubmit. The skip button and any dismissal of
 * the sheet both call onSkip, and neither path hides the sheet here, so the caller must remove it.
 */
package com.limelight.ui.hud

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.xcompute.synos.core.designsystem.themes.appBackground
import com.android.xcompute.synos.core.designsystem.themes.color3929A2
import com.android.xcompute.synos.core.designsystem.themes.diagonalCutShape
import com.android.xcompute.synos.core.designsystem.themes.emberRealmBlack
import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.limelight.R

/**
 * Only the codes reach onSubmit, and the string resources are used only for display. List order is
 * the on-screen order. Each code must be unique, because selection is stored as a set of codes and
 * two rows sharing a code would toggle together.
 */
private val EarlyExitSurveyReasons = listOf(
    EarlyExitSurveyReason("network_lag", R.string.game_exit_survey_reason_network),
    EarlyExitSurveyReason("image_quality", R.string.game_exit_survey_reason_quality),
    EarlyExitSurveyReason("controls", R.string.game_exit_survey_reason_controls),
    EarlyExitSurveyReason("game_error", R.string.game_exit_survey_reason_game_error),
    EarlyExitSurveyReason("setup_wait", R.string.game_exit_survey_reason_setup_wait),
    EarlyExitSurveyReason("not_interested", R.string.game_exit_survey_reason_not_interested),
    EarlyExitSurveyReason("other", R.string.game_exit_survey_reason_other)
)

/**
 * The same enabled flag drives both look and behaviour: when it is false the gradient becomes flat
 * grey and clickable(enabled = false) drops taps.
 */
@Composable
private fun SurveyPrimaryButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    val background = if (enabled) {
        Brush.linearGradient(listOf(Color(0xFF3929A2), Color(0xFF7708FF)))
    } else {
        // Both gradient stops are the same grey, so the brush paints a solid colour while keeping
        // the Brush type of the enabled branch.
        Brush.linearGradient(listOf(Color(0xFFB7B7C5), Color(0xFFB7B7C5)))
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(51.dp)
            .clip(diagonalCutShape)
            .background(background)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = futureWhite,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Has no enabled flag, so skipping stays possible while submit is greyed out.
 */
@Composable
private fun SurveySecondaryButton(text: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(51.dp)
            .clip(diagonalCutShape)
            .background(futureWhite)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = emberRealmBlack,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * All input lives in remember state here, so it is lost when the sheet leaves composition; the
 * caller only sees it through onSubmit.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EarlyExitSurveySheet(
    onSubmit: (EarlyExitSurveyResult) -> Unit,
    onSkip: () -> Unit
) {
    // skipPartiallyExpanded opens the sheet fully expanded, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Holds an immutable set that is replaced on each toggle, so Compose sees a new value and
    // recomposes; changing a set in place would not trigger that.
    var selectedCodes by remember { mutableStateOf(emptySet<String>()) }
    var details by remember { mutableStateOf("") }
    // Recomputed on every recomposition. For example, no boxes and details "   " give false, while
    // no boxes and details "lag" give true.
    val canSubmit = selectedCodes.isNotEmpty() || details.isNotBlank()

    // onDismissRequest is wired to onSkip, so tapping the scrim or swiping the sheet away counts
    // as a skip and drops any input.
    ModalBottomSheet(
        onDismissRequest = onSkip,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        containerColor = appBackground,
        dragHandle = null
    ) {
        // heightIn caps the sheet at 620dp, and verticalScroll lets taller content scroll inside
        // it. Because padding comes after verticalScroll, the padding scrolls along with the
        // content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 620.dp)
                .verticalScroll(rememberScrollState())
                .padding(start = 24.dp, top = 18.dp, end = 24.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Custom drag handle drawn inside the sheet
            Box(
                modifier = Modifier
                    .width(42.dp)
                    .height(4.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color(0x33000000))
            )

            Spacer(modifier = Modifier.height(22.dp))

            Text(
                text = stringResource(R.string.game_exit_survey_title),
                modifier = Modifier.fillMaxWidth(),
                color = emberRealmBlack,
                fontSize = 22.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                lineHeight = 27.sp
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = stringResource(R.string.game_exit_survey_message),
                modifier = Modifier.fillMaxWidth(),
                color = emberRealmBlack.copy(alpha = 0.72f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )

            Spacer(modifier = Modifier.height(22.dp))

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Each row reads its selected flag during this composition, and its onClick lambda
                // captures that value for the toggle.
                EarlyExitSurveyReasons.forEach { reason ->
                    val selected = selectedCodes.contains(reason.code)
                    EarlyExitReasonRow(
                        text = stringResource(reason.labelRes),
                        selected = selected,
                        onClick = {
                            selectedCodes = if (selected) {
                                selectedCodes - reason.code
                            } else {
                                selectedCodes + reason.code
                            }
                        }
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // minLines 3 and maxLines 5 let the field grow from three to five visible lines, after
            // which its text scrolls inside the field.
            OutlinedTextField(
                value = details,
                // Free-text details are capped at 500 characters
                onValueChange = { details = it.take(500) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = {
                    Text(text = stringResource(R.string.game_exit_survey_details_hint))
                },
                maxLines = 5,
                minLines = 3,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = emberRealmBlack,
                    unfocusedTextColor = emberRealmBlack,
                    focusedContainerColor = futureWhite,
                    unfocusedContainerColor = futureWhite,
                    cursorColor = color3929A2,
                    focusedBorderColor = color3929A2,
                    unfocusedBorderColor = emberRealmBlack.copy(alpha = 0.16f)
                )
            )

            Spacer(modifier = Modifier.height(20.dp))

            // reasons follow the order the boxes were ticked, not list order. details is trimmed
            // after the 500-character cap, so "  lag  " is sent as "lag". When only reasons are
            // chosen, details is sent as an empty string.
            SurveyPrimaryButton(
                text = stringResource(R.string.game_exit_survey_submit),
                enabled = canSubmit,
                onClick = {
                    onSubmit(
                        EarlyExitSurveyResult(
                            reasons = selectedCodes.toList(),
                            details = details.trim()
                        )
                    )
                }
            )

            Spacer(modifier = Modifier.height(8.dp))

            SurveySecondaryButton(
                text = stringResource(R.string.game_exit_survey_skip),
                onClick = onSkip
            )
        }
    }
}

/**
 * Both a tap on the row and a tap on the checkbox call the same onClick, and the new checked value
 * is ignored, so the parent's set alone decides the state.
 */
@Composable
private fun EarlyExitReasonRow(
    text: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // clip comes before background and clickable, so the fill and the touch ripple stay inside the
    // rounded corners. padding comes after clickable, so the padded margin is tappable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) color3929A2.copy(alpha = 0.1f) else futureWhite)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The checkbox is pinned to 24dp, so its default touch-target padding does not widen the
        // row.
        Checkbox(
            checked = selected,
            onCheckedChange = { onClick() },
            modifier = Modifier.size(24.dp),
            colors = CheckboxDefaults.colors(
                checkedColor = color3929A2,
                uncheckedColor = emberRealmBlack.copy(alpha = 0.42f),
                checkmarkColor = futureWhite
            )
        )
        Spacer(modifier = Modifier.width(10.dp))
        // weight(1f) gives the label the width left after the checkbox and spacer, so long labels
        // wrap instead of pushing past the row.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = emberRealmBlack,
            fontSize = 15.sp,
            lineHeight = 20.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

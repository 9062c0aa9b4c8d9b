/*
 * Holds composable content showing the exit survey details hint as text in emberRealmBlack at 45%
 * opacity.
 */
package com.limelight.ui.hud

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.android.xcompute.synos.core.designsystem.themes.emberRealmBlack
import com.limelight.R

private val earlyExitSurveyHintContent: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.game_exit_survey_details_hint),
        color = emberRealmBlack.copy(alpha = 0.45f)
    )
}

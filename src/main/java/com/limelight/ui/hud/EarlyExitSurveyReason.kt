/*
 * Pairs an early-exit survey reason code with its label's string resource.
 */
package com.limelight.ui.hud

import androidx.annotation.StringRes

internal data class EarlyExitSurveyReason(
    val code: String,
    @StringRes val labelRes: Int
)

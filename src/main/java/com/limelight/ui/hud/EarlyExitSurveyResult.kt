/*
 * Carries the chosen survey reason strings and the free-text details.
 */
package com.limelight.ui.hud

data class EarlyExitSurveyResult(
    val reasons: List<String>,
    val details: String
)

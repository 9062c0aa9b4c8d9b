package com.limelight.ui.hud

/**
 * Where the loading bar jumps for a status (milestone) and where it then creeps to, and how slowly.
 */
data class LoadingProgressPlan(
    val milestone: Float,
    val glideTarget: Float,
    val glideDurationMillis: Int,
)

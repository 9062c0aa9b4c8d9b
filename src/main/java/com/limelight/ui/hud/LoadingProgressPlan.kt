package com.limelight.ui.hud

/**
 * Where the loading bar jumps to for a status, and where it then creeps to over the given time.
 */
data class LoadingProgressPlan(
    val milestone: Float,
    val glideTarget: Float,
    val glideDurationMillis: Int,
)

package com.limelight.ui.hud

/**
 * A survey reason is its code (network_lag, image_quality, ...), the form the survey produces and
 * the backend's session feedback takes.
 */
typealias GameEarlyExitReason = String

/*
 * Three-flag value, each false by default, for recovering relative pointer capture.
 */
package com.android.xcompute.synos.feature.play.input.ui

internal data class RelativePointerCaptureRecoveryDecision(
    val shouldReleasePressedButtons: Boolean = false,
    val shouldRequestPointerCapture: Boolean = false,
    val shouldFallbackToCursor: Boolean = false
)

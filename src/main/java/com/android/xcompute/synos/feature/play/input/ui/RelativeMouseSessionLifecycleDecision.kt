/*
 * Value of four flags, each false unless set, naming steps for a relative mouse session.
 */
package com.android.xcompute.synos.feature.play.input.ui

internal data class RelativeMouseSessionLifecycleDecision(
    val shouldReleasePressedButtons: Boolean = false,
    val shouldResetSession: Boolean = false,
    val shouldFallbackToTouch: Boolean = false,
    val shouldRequestPointerCapture: Boolean = false
)

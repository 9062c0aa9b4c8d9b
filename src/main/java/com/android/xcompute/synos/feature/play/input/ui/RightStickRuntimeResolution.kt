/*
 * Pairs a RightStickRuntimeState with a flag for dispatching a merged joystick.
 */
package com.android.xcompute.synos.feature.play.input.ui

internal data class RightStickRuntimeResolution(
    val state: RightStickRuntimeState,
    val shouldDispatchMergedJoystick: Boolean
)

/*
 * Holds one pending dead-key accent code, or null when none is pending.
 */
package com.android.xcompute.synos.feature.play.input.logic

internal data class PhysicalKeyboardComposeState(
    val pendingDeadKeyAccent: Int? = null,
)

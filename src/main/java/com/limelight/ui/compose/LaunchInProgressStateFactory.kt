/*
 * Creates a new Boolean MutableState starting at false on each call, so no two callers share one.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LaunchInProgressStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}

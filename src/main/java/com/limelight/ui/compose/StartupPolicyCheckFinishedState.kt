/*
 * Factory that yields a new flag state, starting false, per call.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val StartupPolicyCheckFinishedState: () -> MutableState<Boolean> = { mutableStateOf(false) }

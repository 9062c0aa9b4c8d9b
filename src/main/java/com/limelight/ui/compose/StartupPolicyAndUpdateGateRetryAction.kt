/*
 * Builds a callback that adds one to the given counter state.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState

internal fun startupRetryAction(nonceState: MutableState<Int>): () -> Unit =
    { nonceState.value = nonceState.value + 1 }

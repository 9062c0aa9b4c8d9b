/*
 * Writes each new PhysicalKeyboardComposeState into the held MutableState, replacing the previous
 * value so readers see the latest one.
 */
package com.android.xcompute.synos.feature.play.input.ui

import androidx.compose.runtime.MutableState
import com.android.xcompute.synos.feature.play.input.logic.PhysicalKeyboardComposeState

internal class PhysicalKeyboardStateUpdaterFrom14(
    private val physicalKeyboardComposeState: MutableState<PhysicalKeyboardComposeState>
) : (PhysicalKeyboardComposeState) -> Unit {
    override fun invoke(it: PhysicalKeyboardComposeState) {
        physicalKeyboardComposeState.value = it
    }
}

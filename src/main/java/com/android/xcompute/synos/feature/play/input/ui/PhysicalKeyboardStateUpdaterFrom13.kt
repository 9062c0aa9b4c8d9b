/*
 * Writes each new PhysicalKeyboardComposeState into the held MutableState, so readers of that
 * state see the latest compose value.
 */
package com.android.xcompute.synos.feature.play.input.ui

import androidx.compose.runtime.MutableState
import com.android.xcompute.synos.feature.play.input.logic.PhysicalKeyboardComposeState

internal class PhysicalKeyboardStateUpdaterFrom13(
    private val physicalKeyboardComposeState: MutableState<PhysicalKeyboardComposeState>
) : (PhysicalKeyboardComposeState) -> Unit {
    override fun invoke(it: PhysicalKeyboardComposeState) {
        physicalKeyboardComposeState.value = it
    }
}

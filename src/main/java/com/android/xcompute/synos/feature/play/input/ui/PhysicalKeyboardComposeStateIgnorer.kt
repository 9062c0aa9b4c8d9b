/*
 * Callback object that accepts a PhysicalKeyboardComposeState and discards it, so nothing gets
 * applied.
 */
package com.android.xcompute.synos.feature.play.input.ui

import com.android.xcompute.synos.feature.play.input.logic.PhysicalKeyboardComposeState

private object PhysicalKeyboardComposeStateIgnorer : (PhysicalKeyboardComposeState) -> Unit {
    override fun invoke(state: PhysicalKeyboardComposeState) = Unit
}

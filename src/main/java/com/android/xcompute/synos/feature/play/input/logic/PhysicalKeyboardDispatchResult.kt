/*
 * One physical keyboard dispatch result: a consume flag, the emitted events and the next compose
 * state.
 */
package com.android.xcompute.synos.feature.play.input.logic

import com.android.xcompute.synos.core.model.input.GameInputEvent

internal data class PhysicalKeyboardDispatchResult(
    val shouldConsume: Boolean,
    val emittedEvents: List<GameInputEvent>,
    val nextComposeState: PhysicalKeyboardComposeState,
)

/*
 * Holds one mouse event's outcome: the button mask to store for the next call and the events to
 * send.
 */
package com.android.xcompute.synos.feature.play.input.logic

import com.android.xcompute.synos.core.model.input.GameInputEvent

internal data class PhysicalMouseDispatchResult(
    val nextPressedButtons: Int,
    val emittedEvents: List<GameInputEvent>,
) {
    val shouldConsume: Boolean get() = emittedEvents.isNotEmpty()
}

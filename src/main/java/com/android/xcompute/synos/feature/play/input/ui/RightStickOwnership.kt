package com.android.xcompute.synos.feature.play.input.ui

import androidx.compose.ui.geometry.Offset

/**
 * The visible right joystick and the invisible swipe layer both drive the right stick; only the
 * owner's value counts. A new owner starts from rest, and the merged packet is resent only when
 * the stick value changes.
 */
internal fun beginRightStickOwnerInteraction(
    state: RightStickRuntimeState,
    owner: RightStickInputOwner,
): RightStickRuntimeResolution {
    val stick = if (state.owner == owner) state.stick else Offset.Zero
    return RightStickRuntimeResolution(RightStickRuntimeState(owner, stick), stick != state.stick)
}

internal fun updateRightStickOwnerValue(
    state: RightStickRuntimeState,
    owner: RightStickInputOwner,
    value: Offset,
): RightStickRuntimeResolution {
    if (state.owner != owner && state.owner != RightStickInputOwner.None) {
        return RightStickRuntimeResolution(state, false)
    }
    return RightStickRuntimeResolution(RightStickRuntimeState(owner, value), value != state.stick)
}

/** Only the owner's end releases the stick, which returns to rest. */
internal fun endRightStickOwnerInteraction(
    state: RightStickRuntimeState,
    owner: RightStickInputOwner,
): RightStickRuntimeResolution {
    if (state.owner != owner) return RightStickRuntimeResolution(state, false)
    return RightStickRuntimeResolution(RightStickRuntimeState(), state.stick != Offset.Zero)
}

internal fun disableInvisibleRightStickCapture(state: RightStickRuntimeState): RightStickRuntimeResolution =
    endRightStickOwnerInteraction(state, RightStickInputOwner.InvisibleLayer)

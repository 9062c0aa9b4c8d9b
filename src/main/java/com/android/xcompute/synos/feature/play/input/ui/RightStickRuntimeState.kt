/*
 * Holds the right stick's owner and offset, defaulting to RightStickInputOwner.None and
 * Offset.Zero.
 */
package com.android.xcompute.synos.feature.play.input.ui

import androidx.compose.ui.geometry.Offset

internal data class RightStickRuntimeState(
    val owner: RightStickInputOwner = RightStickInputOwner.None,
    val stick: Offset = Offset.Zero
)

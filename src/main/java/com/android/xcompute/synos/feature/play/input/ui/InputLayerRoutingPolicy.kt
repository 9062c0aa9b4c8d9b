/*
 * Immutable value that bundles a resolved mouse mode with three flags for which input layers and
 * takeover HUD apply.
 */
package com.android.xcompute.synos.feature.play.input.ui

import com.android.xcompute.synos.core.model.input.MouseMode

internal data class InputLayerRoutingPolicy(
    val effectiveMouseMode: MouseMode,
    val shouldAttachGameMouseLayer: Boolean,
    val shouldEnableInvisibleRightJoystickCapture: Boolean,
    val shouldShowKeyboardMouseTakeoverHud: Boolean
)

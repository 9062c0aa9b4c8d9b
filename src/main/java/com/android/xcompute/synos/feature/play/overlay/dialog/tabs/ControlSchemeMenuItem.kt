/*
 * Immutable row model for the control scheme menu; every field except kind has a default, so
 * profileId and controlFamily may be null.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.tabs

import com.android.xcompute.synos.core.model.input.InputControlFamily

data class ControlSchemeMenuItem(
    val kind: ControlSchemeMenuItemKind,
    val profileId: String? = null,
    val displayName: String = "",
    val controlFamily: InputControlFamily? = null,
    val isSelected: Boolean = false,
)

/*
 * Describes a custom profile by id, name and InputControlFamily.
 */
package com.limelight.ui.hud

import com.android.xcompute.synos.core.model.input.InputControlFamily

internal data class LocalCustomProfile(
    val id: String,
    val name: String,
    val family: InputControlFamily
)

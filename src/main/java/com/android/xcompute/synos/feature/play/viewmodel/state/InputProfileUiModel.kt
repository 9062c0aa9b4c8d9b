/*
 * Holds one input profile's display data for the UI: its name, type, control family and whether it
 * is the selected profile.
 */
package com.android.xcompute.synos.feature.play.viewmodel.state

import com.android.xcompute.synos.core.model.input.InputControlFamily
import com.android.xcompute.synos.core.model.input.InputProfileType

data class InputProfileUiModel(
    val id: String,
    private val storageName: String,
    val displayName: String,
    val type: InputProfileType,
    val controlFamily: InputControlFamily,
    val isSelected: Boolean,
)

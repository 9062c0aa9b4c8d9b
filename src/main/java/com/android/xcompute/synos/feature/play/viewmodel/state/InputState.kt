package com.android.xcompute.synos.feature.play.viewmodel.state

import com.android.xcompute.synos.core.model.input.InputControlFamily
import com.android.xcompute.synos.core.model.input.KeyboardMousePresetId
import com.android.xcompute.synos.core.model.input.VirtualKey

/** Input 子模块状态（profile、binding、控制家族） 。 */
data class InputState(
    private val virtualKeys: List<VirtualKey> = emptyList(),
    val currentProfileId: String = "official_gamepad",
    val currentControlFamily: InputControlFamily = InputControlFamily.Gamepad,
    val profiles: List<InputProfileUiModel> = emptyList(),
    val officialKeyboardMouseAvailable: Boolean = true,
    val selectedBuiltInPresetId: KeyboardMousePresetId? = null,
    val settings: InputUiSettings = InputUiSettings(),
    private val toggleHoldResetVersion: Long = 0L,
    private val releaseAllVersion: Long = 0L,
)

/*
 * Snapshot of the settings rows plus a loading flag; the defaults give an empty, idle state.
 */
package com.android.xcompute.synos.feature.profile.settings

data class SettingsUiState(
    val items: List<SettingItem> = emptyList(),
    val isLoading: Boolean = false,
    private val error: String? = null,
)

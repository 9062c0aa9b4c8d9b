/*
 * Models each kind of row in the settings list as a data class under one sealed interface, so a
 * when expression over SettingItem must cover every kind.
 */
package com.android.xcompute.synos.feature.profile.settings

sealed interface SettingItem {
    // id – уникальный идентификатор элемента списка настроек
    val id: String

    data class Header(
        override val id: String,
        val titleResId: Int,
    ) : SettingItem

    /**
     * The checked state is only passed in, and any change goes out through onCheckedChange.
     */
    data class Toggle(
        override val id: String,
        val titleResId: Int,
        val captionResId: Int? = null,
        val isChecked: Boolean,
        val isEnabled: Boolean = true,
        val onCheckedChange: (Boolean) -> Unit,
    ) : SettingItem

    /**
     * isDestructive defaults to false, and value may be null.
     */
    data class Action(
        override val id: String,
        val titleResId: Int,
        val value: String? = null,
        val isDestructive: Boolean = false,
        val onClick: () -> Unit,
    ) : SettingItem

    data class Divider(
        override val id: String,
        val heightDp: Int,
    ) : SettingItem

    data class FooterVersion(
        override val id: String,
        val titleResId: Int,
        val value: String,
    ) : SettingItem

    /**
     * Groups all footer links under a single row id.
     */
    data class FooterLinks(
        override val id: String,
        val links: List<FooterLink>,
    ) : SettingItem
}

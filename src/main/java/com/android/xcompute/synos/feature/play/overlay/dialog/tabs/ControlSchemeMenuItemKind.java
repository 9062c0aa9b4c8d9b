/*
 * Enumerates five menu item kinds; declaration order fixes each constant's ordinal and its
 * position in values() and ENTRIES.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.tabs;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Kind of item in the control-scheme menu.
 */
public enum ControlSchemeMenuItemKind {
    OfficialGamepad,
    OfficialKeyboardMouse,
    ManagedDefault,
    CreateCustom,
    CustomProfile;

    private static final EnumEntries<ControlSchemeMenuItemKind> ENTRIES = EnumEntriesKt.enumEntries(values());
}

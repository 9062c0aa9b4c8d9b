/*
 * Lists six icon constants, two for mouse clicks and four for gamepad buttons, plus a separate
 * NONE constant.
 */
package com.android.xcompute.synos.core.model.input;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NativeIcon {
    MOUSE_LEFT_CLICK,
    MOUSE_RIGHT_CLICK,
    GAMEPAD_SELECT,
    GAMEPAD_START,
    GAMEPAD_LS,
    GAMEPAD_RS,
    NONE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

/*
 * Names the two input control families, Gamepad and KeyboardMouse, as plain enum constants.
 */
package com.android.xcompute.synos.core.model.input;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum InputControlFamily {
    Gamepad,
    KeyboardMouse;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

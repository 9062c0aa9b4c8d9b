/*
 * Enumerates six virtual key kinds, Button, Joystick, Dpad, Roulette, Scroll and Combo, as plain
 * constants.
 */
package com.android.xcompute.synos.core.model.input;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum VirtualKeyType {
    Button,
    Joystick,
    Dpad,
    Roulette,
    Scroll,
    Combo;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

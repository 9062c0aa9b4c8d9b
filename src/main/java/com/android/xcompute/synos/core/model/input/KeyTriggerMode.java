/*
 * Offers two key trigger modes, Momentary and ToggleHold, as constants carrying no data.
 */
package com.android.xcompute.synos.core.model.input;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum KeyTriggerMode {
    Momentary,
    ToggleHold;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

/*
 * Defines three button trigger signals, Press, Release and Reset, as constants carrying no data.
 */
package com.android.xcompute.synos.feature.play.input.logic;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ButtonTriggerSignal {
    Press,
    Release,
    Reset;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

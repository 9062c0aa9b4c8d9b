/*
 * Lists the four d-pad directions in the order UP, DOWN, LEFT, RIGHT, so ordinal() runs from 0 to
 * 3.
 */
package com.android.xcompute.synos.feature.play.input.ui.components;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DpadDirection {
    UP,
    DOWN,
    LEFT,
    RIGHT;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

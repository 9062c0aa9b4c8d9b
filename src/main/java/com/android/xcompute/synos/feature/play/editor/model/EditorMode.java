/*
 * Selects between two editor modes, Keyboard and Controller, as constants without data.
 */
package com.android.xcompute.synos.feature.play.editor.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EditorMode {
    Keyboard,
    Controller;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

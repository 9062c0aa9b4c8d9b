/*
 * Lists five toolbar states, None, Main, NormalKey, ComboKey and RouletteKey, as constants without
 * data.
 */
package com.android.xcompute.synos.feature.play.editor.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EditorToolBarState {
    None,
    Main,
    NormalKey,
    ComboKey,
    RouletteKey;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

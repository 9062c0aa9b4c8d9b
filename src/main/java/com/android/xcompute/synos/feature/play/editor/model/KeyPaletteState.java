/*
 * Lists six key palette states: None, MouseOr, KeyBoard, Combo, Roulette and Controller, as plain
 * constants.
 */
package com.android.xcompute.synos.feature.play.editor.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum KeyPaletteState {
    None,
    MouseOr,
    KeyBoard,
    Combo,
    Roulette,
    Controller;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

/*
 * Enumerates the five modes an absolute-mouse gesture can take, from Pending through Cancelled,
 * with no behaviour attached.
 */
package com.android.xcompute.synos.feature.play.input.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AbsoluteMouseGestureMode {
    Pending,
    CursorMove,
    LeftDrag,
    Wheel,
    Cancelled;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

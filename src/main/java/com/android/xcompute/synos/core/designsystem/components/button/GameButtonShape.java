/*
 * Enumerates four shape constants, from Circle through TopStartRect, with $ENTRIES holding them as
 * a list in declaration order.
 */
package com.android.xcompute.synos.core.designsystem.components.button;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum GameButtonShape {
    Circle,
    RoundRect,
    TopEndRect,
    TopStartRect;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

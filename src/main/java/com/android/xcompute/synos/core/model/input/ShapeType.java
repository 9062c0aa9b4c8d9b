/*
 * Enumerates four shape kinds, Circle, RoundRect, TopEndRect and TopStartRect, as plain constants.
 */
package com.android.xcompute.synos.core.model.input;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ShapeType {
    Circle,
    RoundRect,
    TopEndRect,
    TopStartRect;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

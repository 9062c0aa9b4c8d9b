/*
 * Enumerates two constants, Light and Dark, and keeps $ENTRIES as their list in declaration order.
 */
package com.android.xcompute.synos.core.designsystem.components.atom;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CoinBadgeStyle {
    Light,
    Dark;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

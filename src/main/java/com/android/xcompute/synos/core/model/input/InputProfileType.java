/*
 * Distinguishes three input profile kinds, Official, ManagedDefault and Custom, as plain constants
 * without data.
 */
package com.android.xcompute.synos.core.model.input;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum InputProfileType {
    Official,
    ManagedDefault,
    Custom;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

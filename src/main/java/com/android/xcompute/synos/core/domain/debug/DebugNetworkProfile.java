/*
 * Declares five network profile constants, AUTO, EXCELLENT, GOOD, WEAK and BAD, with no fields or
 * behavior.
 */
package com.android.xcompute.synos.core.domain.debug;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DebugNetworkProfile {
    AUTO,
    EXCELLENT,
    GOOD,
    WEAK,
    BAD;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

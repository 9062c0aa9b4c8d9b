/*
 * Maps each of two product kinds to the fixed type string it carries, which getPlayProductType
 * returns, while $ENTRIES lists both constants in declaration order.
 */
package com.android.xcompute.synos.core.billing;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BillingProductType {
    INAPP("inapp"),
    SUBS("subs");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String playProductType;

    BillingProductType(String playProductType) {
        this.playProductType = playProductType;
    }

    public final String getPlayProductType() {
        return this.playProductType;
    }
}

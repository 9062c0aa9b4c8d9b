/*
 * Names six subscription purchase modes: NewPurchase, Upgrade, Downgrade, Resubscribe, Current and
 * Unknown.
 */
package com.android.xcompute.synos.core.model.payment;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SubscriptionPurchaseMode {
    NewPurchase,
    Upgrade,
    Downgrade,
    Resubscribe,
    Current,
    Unknown;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

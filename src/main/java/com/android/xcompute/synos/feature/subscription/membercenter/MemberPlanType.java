/*
 * Enumerates member plan types plus an Unknown constant; ENTRIES holds them in declaration order.
 */
package com.android.xcompute.synos.feature.subscription.membercenter;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MemberPlanType {
    Trial,
    VipWeek,
    VipMonth,
    VipPro,
    VipProTrial,
    VipProMax,
    Unknown;

    private static final EnumEntries<MemberPlanType> ENTRIES = EnumEntriesKt.enumEntries(values());
}

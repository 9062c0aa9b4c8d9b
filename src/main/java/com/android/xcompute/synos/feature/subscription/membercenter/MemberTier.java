/*
 * Package-private enum of member tiers, each tied to the string resource id of its plan title.
 */
package com.android.xcompute.synos.feature.subscription.membercenter;

import com.limelight.R;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum MemberTier {
    VIP(R.string.subscription_plan_month_title),
    PRO(R.string.subscription_plan_pro_month_title),
    PRO_MAX(R.string.subscription_plan_pro_max_title);

    /**
     * Created once from values(); getEntries returns this same list, ordered VIP, PRO, PRO_MAX.
     */
    private static final EnumEntries<MemberTier> ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int titleResId;

    MemberTier(int titleResId) {
        this.titleResId = titleResId;
    }

    public final int getTitleResId() {
        return titleResId;
    }

    public static EnumEntries<MemberTier> getEntries() {
        return ENTRIES;
    }
}

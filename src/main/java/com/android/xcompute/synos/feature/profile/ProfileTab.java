/*
 * Lists the profile tabs, Liked then RecentlyPlayed, each mapped to the string resource id of its
 * title.
 */
package com.android.xcompute.synos.feature.profile;

import com.limelight.R;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ProfileTab {
    Liked(R.string.profile_tab_liked),
    RecentlyPlayed(R.string.cloud_game_recently_played);

    /**
     * Built once from values(), so getEntries returns one shared list in declaration order.
     */
    private static final EnumEntries<ProfileTab> ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int titleRes;

    ProfileTab(int titleRes) {
        this.titleRes = titleRes;
    }

    public final int getTitleRes() {
        return titleRes;
    }

    public static EnumEntries<ProfileTab> getEntries() {
        return ENTRIES;
    }
}

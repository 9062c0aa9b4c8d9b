/*
 * Lists the in-game overlay menu tabs, each holding an unselected and a selected drawable resource
 * id.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog;

import com.limelight.R;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MenuTab {
    Control(R.drawable.ic_controls_tab_icon, R.drawable.ic_controls_tab_select_icon);

    /**
     * Created once from values() in declaration order; getEntries returns this shared list.
     */
    private final static EnumEntries<MenuTab> ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int idRes;
    private final int idSelectRes;

    MenuTab(int idRes, int idSelectRes) {
        this.idRes = idRes;
        this.idSelectRes = idSelectRes;
    }

    public static EnumEntries<MenuTab> getEntries() {
        return ENTRIES;
    }
}

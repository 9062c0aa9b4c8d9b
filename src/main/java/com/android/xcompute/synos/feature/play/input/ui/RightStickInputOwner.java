/*
 * Enumerates three possible owners of right-stick input, None, InvisibleLayer and VisibleJoystick,
 * with no behaviour attached.
 */
package com.android.xcompute.synos.feature.play.input.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RightStickInputOwner {
    None,
    InvisibleLayer,
    VisibleJoystick;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

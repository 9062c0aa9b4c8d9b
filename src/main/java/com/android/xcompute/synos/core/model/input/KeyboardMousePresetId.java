/*
 * Identifies four keyboard and mouse presets by constant: Fps, Moba, MmoDesktop and HybridShooter.
 */
package com.android.xcompute.synos.core.model.input;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum KeyboardMousePresetId {
    Fps,
    Moba,
    MmoDesktop,
    HybridShooter;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

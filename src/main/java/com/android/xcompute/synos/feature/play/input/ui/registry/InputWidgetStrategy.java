package com.android.xcompute.synos.feature.play.input.ui.registry;

import androidx.compose.runtime.Composer;

import com.android.xcompute.synos.core.model.input.VirtualKey;

public interface InputWidgetStrategy {
    /**
     * Composable-style signature: the Compose runtime supplies composer and changed; callers don't
     * choose them.
     */
    void Render(VirtualInputScope virtualInputScope, VirtualKey virtualKey, boolean active, float opacity, long color,
            boolean editing, Composer composer, int changed);
}

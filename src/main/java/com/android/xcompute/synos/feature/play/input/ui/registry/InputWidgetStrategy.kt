package com.android.xcompute.synos.feature.play.input.ui.registry

import androidx.compose.runtime.Composable
import com.android.xcompute.synos.core.model.input.VirtualKey

interface InputWidgetStrategy {
    /**
     * Composable: the Compose runtime supplies the composer; callers don't choose it.
     */
    @Composable
    fun VirtualInputScope.Render(
        key: VirtualKey,
        isEditable: Boolean,
        opacity: Float,
        toggleHoldResetVersion: Long,
        isVibrationEnabled: Boolean,
    )
}

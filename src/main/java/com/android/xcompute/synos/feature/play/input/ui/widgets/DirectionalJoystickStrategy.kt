/*
 * Shows a virtual key as a static visual while the layout is being edited, or as a live joystick
 * during play. In play, joystick events go out through the scope's sendEvent, and halo changes go
 * to updateHaloState under this key's id.
 */
package com.android.xcompute.synos.feature.play.input.ui.widgets

import androidx.compose.runtime.Composable
import com.android.xcompute.synos.core.model.input.InputMapping
import com.android.xcompute.synos.core.model.input.VirtualKey
import com.android.xcompute.synos.feature.play.input.ui.components.JoystickControl
import com.android.xcompute.synos.feature.play.input.ui.components.VirtualKeyVisual
import com.android.xcompute.synos.feature.play.input.ui.registry.InputWidgetStrategy
import com.android.xcompute.synos.feature.play.input.ui.registry.VirtualInputScope

internal object DirectionalJoystickStrategy : InputWidgetStrategy {

    @Composable
    override fun VirtualInputScope.Render(
        key: VirtualKey,
        isEditable: Boolean,
        opacity: Float,
        toggleHoldResetVersion: Long,
        isVibrationEnabled: Boolean,
    ) {
        // In edit mode only the visual is drawn. The early return keeps the interactive joystick
        // and its callbacks out of the composition.
        if (isEditable) {
            VirtualKeyVisual(
                visuals = key.visuals,
                opacity = opacity,
                scale = key.transform.scale,
            )
            return
        }

        // The cast requires the key's mapping to be InputMapping.Directional, and any other
        // mapping throws ClassCastException here.
        JoystickControl(
            mapping = key.mapping as InputMapping.Directional,
            scale = key.transform.scale,
            opacity = opacity,
            isVibrationEnabled = isVibrationEnabled,
            onEvent = { event -> sendEvent(event) },
            onHaloStateChanged = { haloState -> updateHaloState(key.id, haloState) },
        )
    }
}

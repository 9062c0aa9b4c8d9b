/*
 * Renders an analog-joystick virtual key. In edit mode it shows only the key's visual at its scale
 * and opacity. In play mode it draws a live stick control and forwards that control's gesture
 * callbacks to the enclosing VirtualInputScope, tagged with the stick side the mapping names.
 */
package com.android.xcompute.synos.feature.play.input.ui.widgets

import androidx.compose.runtime.Composable
import com.android.xcompute.synos.core.model.input.InputMapping
import com.android.xcompute.synos.core.model.input.VirtualKey
import com.android.xcompute.synos.feature.play.input.ui.components.AnalogJoystickControl
import com.android.xcompute.synos.feature.play.input.ui.components.VirtualKeyVisual
import com.android.xcompute.synos.feature.play.input.ui.registry.InputWidgetStrategy
import com.android.xcompute.synos.feature.play.input.ui.registry.VirtualInputScope

object AnalogJoystickStrategy : InputWidgetStrategy {
    @Composable
    override fun VirtualInputScope.Render(
        key: VirtualKey,
        isEditable: Boolean,
        opacity: Float,
        toggleHoldResetVersion: Long,
        isVibrationEnabled: Boolean
    ) {
        if (isEditable) {
            // In edit mode, analog joysticks are shown only as a static visual
            VirtualKeyVisual(
                visuals = key.visuals,
                opacity = opacity,
                scale = key.transform.scale
            )
        } else {
            val analogMapping = key.mapping as InputMapping.AnalogJoystick
            // The side is read once and captured by each callback, so start, end and move events
            // from this control all report the same stick.
            val isLeft = analogMapping.isLeft

            // Stick moves fall between the interaction start and end calls. Halo changes are
            // reported by the key's id, not by stick side, so they stay tied to this particular
            // key.
            AnalogJoystickControl(
                scale = key.transform.scale,
                opacity = opacity,
                isVibrationEnabled = isVibrationEnabled,
                isLeft = isLeft,
                onInteractionStart = { beginJoystickInteraction(isLeft) },
                onInteractionEnd = { endJoystickInteraction(isLeft) },
                onStickMoved = { x, y -> updateJoystick(isLeft, x, y) },
                onHaloStateChanged = { state -> updateHaloState(key.id, state) }
            )
        }
    }
}

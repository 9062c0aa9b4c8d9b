/*
 * Shows a D-pad virtual key as a static visual in edit mode, or as an interactive DpadButton in
 * play. Each direction press or release becomes one GameInputEvent.KeyPress sent through the
 * scope. The key code is taken per direction from the key's Dpad mapping. The jsCode is null for
 * keyboard-arrow D-pads and a fixed per-direction value otherwise.
 */
package com.android.xcompute.synos.feature.play.input.ui.widgets

import androidx.compose.runtime.Composable
import com.android.xcompute.synos.core.model.input.GameInputEvent
import com.android.xcompute.synos.core.model.input.InputMapping
import com.android.xcompute.synos.core.model.input.VirtualKey
import com.android.xcompute.synos.feature.play.input.logic.isKeyboardArrowDpad
import com.android.xcompute.synos.feature.play.input.ui.components.DpadButton
import com.android.xcompute.synos.feature.play.input.ui.components.DpadDirection
import com.android.xcompute.synos.feature.play.input.ui.components.VirtualKeyVisual
import com.android.xcompute.synos.feature.play.input.ui.registry.InputWidgetStrategy
import com.android.xcompute.synos.feature.play.input.ui.registry.VirtualInputScope

/**
 * D-Pad 输入 Widget 策略。
 * 编辑模式显示方向图标视觉，游戏模式显示交互式 D-Pad 控件。
 */
internal object DpadStrategy : InputWidgetStrategy {

    @Composable
    override fun VirtualInputScope.Render(
        key: VirtualKey,
        isEditable: Boolean,
        opacity: Float,
        toggleHoldResetVersion: Long,
        isVibrationEnabled: Boolean,
    ) {
        // Returning early in edit mode means no direction events can be sent while the layout is
        // being changed.
        if (isEditable) {
            VirtualKeyVisual(
                visuals = key.visuals,
                opacity = opacity,
                scale = key.transform.scale,
            )
            return
        }

        // The callback passes the direction and the pressed flag straight into
        // buildDpadDirectionKeyPressEvent, so press and release are sent as separate events.
        DpadButton(
            scale = key.transform.scale,
            opacity = opacity,
            enableHaptic = isVibrationEnabled,
            onDirectionEvent = { direction, pressed ->
                sendEvent(buildDpadDirectionKeyPressEvent(key, direction, pressed))
            },
        )
    }

    /**
     * The key's mapping must be InputMapping.Dpad or the cast throws. Example: LEFT with pressed
     * true gives keyCode mapping.left, isPressed true, and jsCode 214, or a null jsCode when
     * isKeyboardArrowDpad() is true.
     */
    internal fun buildDpadDirectionKeyPressEvent(
        key: VirtualKey,
        direction: DpadDirection,
        pressed: Boolean,
    ): GameInputEvent.KeyPress {
        val dpadMapping = key.mapping as InputMapping.Dpad
        val keyCode = resolveDpadDirectionKeyCode(dpadMapping, direction)
        return GameInputEvent.KeyPress(
            keyCode = keyCode,
            isPressed = pressed,
            jsCode = if (key.isKeyboardArrowDpad()) {
                null
            } else {
                // Fixed codes for the gamepad d-pad directions
                when (direction) {
                    DpadDirection.UP -> 212
                    DpadDirection.DOWN -> 213
                    DpadDirection.LEFT -> 214
                    DpadDirection.RIGHT -> 215
                }
            },
        )
    }

    /**
     * Picks the mapping field that matches the direction. The when is exhaustive over
     * DpadDirection, so a new enum value will not compile until it gets a branch here.
     */
    internal fun resolveDpadDirectionKeyCode(
        mapping: InputMapping.Dpad,
        direction: DpadDirection,
    ): Int = when (direction) {
        DpadDirection.UP -> mapping.up
        DpadDirection.DOWN -> mapping.down
        DpadDirection.LEFT -> mapping.left
        DpadDirection.RIGHT -> mapping.right
    }
}

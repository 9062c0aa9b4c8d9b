/*
 * Turns a button mapping and its pressed flag into game input events handed to a callback. Combos
 * fan out recursively to their triggers, and continuous-axis mappings produce nothing.
 */
package com.android.xcompute.synos.feature.play.input.logic

import com.android.xcompute.synos.core.model.input.GameInputEvent
import com.android.xcompute.synos.core.model.input.InputMapping

/**
 * 统一派发 Keyboard / Mouse / Scroll / Combo 映射所触发的输入事件。
 * 方向键、摇杆、轮盘等连续轴映射在此不派发任何事件。
 */
object InputEventDispatcher {

    fun dispatch(
        mapping: InputMapping,
        pressed: Boolean,
        onEvent: (GameInputEvent) -> Unit,
    ) {
        // The when has no else, so a new InputMapping subtype must be handled here. Each Combo
        // trigger is dispatched in list order with the same pressed flag, so one combo press
        // presses every trigger and one release releases them all.
        when (mapping) {
            is InputMapping.Keyboard -> onEvent(
                GameInputEvent.KeyPress(
                    keyCode = mapping.keyCode,
                    isPressed = pressed,
                    jsCode = resolveVirtualGamepadJsCode(mapping.keyCode),
                ),
            )

            is InputMapping.Mouse -> onEvent(
                GameInputEvent.MouseClick(
                    button = mapping.buttonId,
                    isPressed = pressed,
                ),
            )

            is InputMapping.Scroll -> if (pressed) {
                // Scroll fires one wheel event on press only, at fixed x and y of 0.5, so a
                // release sends nothing.
                onEvent(GameInputEvent.MouseWheel(x = 0.5f, y = 0.5f, delta = mapping.delta))
            }

            is InputMapping.Combo -> mapping.triggers.forEach { trigger ->
                dispatch(mapping = trigger, pressed = pressed, onEvent = onEvent)
            }

            is InputMapping.Directional,
            is InputMapping.Dpad,
            is InputMapping.AnalogJoystick,
            is InputMapping.Roulette,
            -> Unit
        }
    }
}

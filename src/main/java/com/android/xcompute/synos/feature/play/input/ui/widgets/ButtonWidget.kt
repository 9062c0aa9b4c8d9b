/*
 * Renders one on-screen virtual button and turns its touches into game input events. Each press,
 * release or reset is passed as a signal to ButtonTriggerStateMachine.reduce, which, given the
 * key's trigger mode and the current trigger state, returns the next state and whether to emit a
 * key down or key up. Emitted edges go through dispatchCurrentKey to the scope's sendEvent. The
 * trigger state lives in composition and decides whether the visual is drawn pressed.
 */
package com.android.xcompute.synos.feature.play.input.ui.widgets

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag

import com.android.xcompute.synos.core.model.input.GameInputEvent
import com.android.xcompute.synos.core.model.input.InputMapping
import com.android.xcompute.synos.core.model.input.VirtualKey
import com.android.xcompute.synos.feature.play.input.logic.ButtonTriggerSignal
import com.android.xcompute.synos.feature.play.input.logic.ButtonTriggerState
import com.android.xcompute.synos.feature.play.input.logic.ButtonTriggerStateMachine
import com.android.xcompute.synos.feature.play.input.logic.InputEventDispatcher
import com.android.xcompute.synos.feature.play.input.logic.resolveVirtualGamepadJsCode
import com.android.xcompute.synos.feature.play.input.ui.components.VirtualKeyVisual
import com.android.xcompute.synos.feature.play.input.ui.registry.InputWidgetStrategy
import com.android.xcompute.synos.feature.play.input.ui.registry.VirtualInputScope

/**
 * Button 控件策略
 */
object ButtonWidget : InputWidgetStrategy {
    @Composable
    override fun VirtualInputScope.Render(
        key: VirtualKey,
        isEditable: Boolean,
        opacity: Float,
        toggleHoldResetVersion: Long,
        isVibrationEnabled: Boolean,
    ) {
        // 1. 维护本地状态：按键的触发状态
        val triggerState = remember(key.id) { mutableStateOf(ButtonTriggerState.Idle) }
        // Wrapping key and the trigger state in State lets the effects and the gesture lambda read
        // the latest values without restarting when only these change.
        val currentKey = rememberUpdatedState(key)
        val currentTriggerState = rememberUpdatedState(triggerState.value)
        val haptic = LocalHapticFeedback.current

        // Runs on first composition and again whenever toggleHoldResetVersion changes, sending
        // Reset through the same path as touches so that any key up the state machine emits is
        // dispatched and the stored state updated.
        LaunchedEffect(toggleHoldResetVersion) {
            applySignal(currentKey, triggerState, this@Render, ButtonTriggerSignal.Reset)
        }
        // Runs when key.id changes or the button leaves composition. The trigger state is
        // remembered per key.id and is discarded here, so it is not updated; only a pending key
        // up, if Reset would emit one, is sent for the old key.
        DisposableEffect(key.id) {
            onDispose {
                if (ButtonTriggerStateMachine.reduce(
                        currentKey.value.triggerMode,
                        currentTriggerState.value,
                        ButtonTriggerSignal.Reset,
                    ).emitUp
                ) {
                    dispatchCurrentKey(this@Render, currentKey, isPressed = false)
                }
            }
        }

        // 2. 定义触摸交互（仅在非编辑模式下生效）
        val touchModifier = if (!isEditable) {
            Modifier
                .pointerInput(key.id, isVibrationEnabled) {
                    detectTapGestures(
                        onPress = {
                            // 按下时的震动反馈
                            if (isVibrationEnabled) {
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            }
                            // 按下事件
                            applySignal(currentKey, triggerState, this@Render, ButtonTriggerSignal.Press)
                            
                            // 等待直到松开或取消
                            try {
                                // Returns on release or cancel; the finally block also runs if
                                // this coroutine is cancelled, so every Press is matched by a
                                // Release signal.
                                tryAwaitRelease()
                            } finally {
                                // 松开事件
                                applySignal(currentKey, triggerState, this@Render, ButtonTriggerSignal.Release)
                            }
                        }
                    )
                }
                .testTag(buttonWidgetTestTag(key.id))
        } else {
            // In edit mode no gesture handler or test tag is attached, so touches send no input
            // events.
            Modifier
        }

        // 3. 渲染 UI (委派给原子组件)
        VirtualKeyVisual(
            visuals = key.visuals,
            modifier = touchModifier,
            opacity = opacity,
            scale = key.transform.scale,
            isPressed = triggerState.value.isPressed
        )
    }

    /**
     * Keyboard mappings are sent directly as a KeyPress that also carries the resolved JS code;
     * any other mapping is passed to InputEventDispatcher with the scope's sendEvent as the sink.
     */
    private fun dispatchCurrentKey(
        scope: VirtualInputScope,
        state: State<VirtualKey>,
        isPressed: Boolean,
    ) {
        val mapping = state.value.mapping
        if (mapping is InputMapping.Keyboard) {
            scope.sendEvent(
                GameInputEvent.KeyPress(
                    keyCode = mapping.keyCode,
                    isPressed = isPressed,
                    jsCode = resolveVirtualGamepadJsCode(state.value),
                ),
            )
            return
        }
        InputEventDispatcher.dispatch(mapping, isPressed, scope::sendEvent)
    }

    /**
     * Down is dispatched before up, so a transition with both flags yields a full tap in one call;
     * the new state is stored only after the events are sent.
     */
    private fun applySignal(
        state: State<VirtualKey>,
        triggerState: MutableState<ButtonTriggerState>,
        scope: VirtualInputScope,
        signal: ButtonTriggerSignal,
    ) {
        val transition = ButtonTriggerStateMachine.reduce(
            mode = state.value.triggerMode,
            state = triggerState.value,
            signal = signal,
        )
        if (transition.emitDown) dispatchCurrentKey(scope, state, isPressed = true)
        if (transition.emitUp) dispatchCurrentKey(scope, state, isPressed = false)
        triggerState.value = transition.nextState
    }
}

/**
 * For key id "a" this yields "button_widget_a"; it is attached only when the button is not
 * editable.
 */
fun buttonWidgetTestTag(keyId: String): String = "button_widget_$keyId"

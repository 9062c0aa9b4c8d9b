/*
 * Pure reducer that turns press, release and reset signals into the next button state, plus flags
 * telling the caller whether to emit a down or an up edge. Nothing is stored here, so callers must
 * keep nextState and pass it back with the next signal. The trigger mode picks the branch.
 */
package com.android.xcompute.synos.feature.play.input.logic

import com.android.xcompute.synos.core.model.input.KeyTriggerMode

// 按键触发状态机 - 处理不同触发模式的状态转换
object ButtonTriggerStateMachine {
    /**
     * The when has no else, so every KeyTriggerMode value needs a branch here.
     */
    fun reduce(
        mode: KeyTriggerMode,
        state: ButtonTriggerState,
        signal: ButtonTriggerSignal
    ): ButtonTriggerTransition {
        return when (mode) {
            KeyTriggerMode.Momentary -> reduceMomentary(state, signal)
            KeyTriggerMode.ToggleHold -> reduceToggleHold(state, signal)
        }
    }

    private fun reduceMomentary(
        state: ButtonTriggerState,
        signal: ButtonTriggerSignal
    ): ButtonTriggerTransition {
        return when (signal) {
            ButtonTriggerSignal.Press -> {
                // A second Press while already pressed keeps the state and emits nothing, so
                // repeated presses produce one down.
                if (state.isPressed) {
                    ButtonTriggerTransition(state)
                } else {
                    ButtonTriggerTransition(
                        nextState = ButtonTriggerState(isPressed = true),
                        emitDown = true
                    )
                }
            }

            ButtonTriggerSignal.Release -> {
                if (state.isPressed) {
                    ButtonTriggerTransition(
                        nextState = ButtonTriggerState.Idle,
                        emitUp = true
                    )
                } else {
                    // Release without an earlier press still ends at Idle but emits no up.
                    ButtonTriggerTransition(ButtonTriggerState.Idle)
                }
            }

            ButtonTriggerSignal.Reset -> resetState(state)
        }
    }

    /**
     * Each Press flips the lock and Release is ignored. Press, release, press therefore gives
     * down, nothing, then up.
     */
    private fun reduceToggleHold(
        state: ButtonTriggerState,
        signal: ButtonTriggerSignal
    ): ButtonTriggerTransition {
        return when (signal) {
            ButtonTriggerSignal.Press -> {
                if (state.isToggleLocked) {
                    ButtonTriggerTransition(
                        nextState = ButtonTriggerState.Idle,
                        emitUp = true
                    )
                } else {
                    ButtonTriggerTransition(
                        nextState = ButtonTriggerState.ToggleLocked,
                        emitDown = true
                    )
                }
            }

            // The state is returned unchanged, so a locked button stays held after the finger
            // lifts.
            ButtonTriggerSignal.Release -> ButtonTriggerTransition(state)
            ButtonTriggerSignal.Reset -> resetState(state)
        }
    }

    /**
     * Reset always ends at Idle and sends up only if the button was pressed or locked. Resetting
     * an idle button emits nothing.
     */
    private fun resetState(state: ButtonTriggerState): ButtonTriggerTransition {
        return if (state.isPressed || state.isToggleLocked) {
            ButtonTriggerTransition(nextState = ButtonTriggerState.Idle, emitUp = true)
        } else {
            ButtonTriggerTransition(ButtonTriggerState.Idle)
        }
    }
}

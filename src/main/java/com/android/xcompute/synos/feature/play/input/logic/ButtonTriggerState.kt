/*
 * Immutable pressed and toggle-locked flags for one button; Idle clears both, while ToggleLocked
 * sets both.
 */
package com.android.xcompute.synos.feature.play.input.logic

// 按键触发状态数据类
data class ButtonTriggerState(
    val isPressed: Boolean = false,
    val isToggleLocked: Boolean = false
) {
    companion object {
        val Idle = ButtonTriggerState()
        val ToggleLocked = ButtonTriggerState(isPressed = true, isToggleLocked = true)
    }
}

package com.android.xcompute.synos.feature.play.input.logic

// 按键触发状态转换结果
data class ButtonTriggerTransition(
    val nextState: ButtonTriggerState,
    val emitDown: Boolean = false,
    val emitUp: Boolean = false
)

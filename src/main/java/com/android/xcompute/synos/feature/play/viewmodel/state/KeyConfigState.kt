package com.android.xcompute.synos.feature.play.viewmodel.state

import com.android.xcompute.synos.core.model.input.VirtualKey

/**
 * 按键编辑配置状态：两份 VirtualKey。
 * - [original]：进入编辑时的原始 model。
 * - [draft]：当前正在调整的 model。
 */
data class KeyConfigState(
    val original: VirtualKey? = null,
    val draft: VirtualKey? = null,
)

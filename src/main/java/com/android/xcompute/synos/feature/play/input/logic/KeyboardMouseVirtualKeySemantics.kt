package com.android.xcompute.synos.feature.play.input.logic

import com.android.xcompute.synos.core.model.input.VirtualKey

/**
 * 判断虚拟键是否为**键盘模式**下的四向方向箭头件（以 bindingDisplay 的 description 标识）。
 */
fun VirtualKey.isKeyboardArrowDpad(): Boolean =
    bindingDisplay?.description == "keyboard_arrow_dpad"

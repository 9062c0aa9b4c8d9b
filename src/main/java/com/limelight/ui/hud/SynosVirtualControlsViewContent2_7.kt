/*
 * Callback that accepts a VirtualKey and ignores it.
 */
package com.limelight.ui.hud

import com.android.xcompute.synos.core.model.input.VirtualKey

internal object SynosVirtualControlsViewContent2_7 : (VirtualKey) -> Unit {
    override fun invoke(it: VirtualKey) = Unit
}

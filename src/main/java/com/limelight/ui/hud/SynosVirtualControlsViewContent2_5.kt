/*
 * A no-argument callback that does nothing when it is invoked.
 */
package com.limelight.ui.hud

internal object SynosVirtualControlsViewContent2_5 : () -> Unit {
    override fun invoke() = Unit
}

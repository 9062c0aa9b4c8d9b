/*
 * Stateless callback that does nothing, shared as a single object instance.
 */
package com.limelight.ui.hud

internal object SynosVirtualControlsViewContent2_6 : () -> Unit {
    override fun invoke() = Unit
}

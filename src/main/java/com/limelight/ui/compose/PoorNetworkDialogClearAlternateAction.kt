/*
 * Same body as PoorNetworkDialogClearAction: it sets the shared poor-network probe-result state to
 * null, clearing the dialog's state.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState
import com.android.xcompute.synos.core.platform.network.StartupNetworkProbeResult

internal class PoorNetworkDialogClearAlternateAction(
    private val poorNetworkDialogState: MutableState<StartupNetworkProbeResult?>
) : () -> Unit {
    override fun invoke() {
        poorNetworkDialogState.value = null
    }
}

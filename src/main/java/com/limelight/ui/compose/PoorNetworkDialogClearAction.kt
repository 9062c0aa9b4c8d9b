/*
 * Function object that clears the poor-network dialog by setting its shared probe-result state to
 * null.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState
import com.android.xcompute.synos.core.platform.network.StartupNetworkProbeResult

internal class PoorNetworkDialogClearAction(
    private val poorNetworkDialogState: MutableState<StartupNetworkProbeResult?>
) : () -> Unit {
    override fun invoke() {
        poorNetworkDialogState.value = null
    }
}

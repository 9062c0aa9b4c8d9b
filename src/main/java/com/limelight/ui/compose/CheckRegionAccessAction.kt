/*
 * Wraps region-access checking as a no-argument callback that runs checkRegionAccess with the
 * captured scope and the state meant for its result.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState
import com.limelight.backend.CentralControlClient
import kotlinx.coroutines.CoroutineScope

internal class CheckRegionAccessAction(
    private val coroutineScope: CoroutineScope,
    private val regionAccess: MutableState<CentralControlClient.RegionAccess?>,
) : () -> Unit {
    override fun invoke() {
        checkRegionAccess(coroutineScope, regionAccess)
    }
}

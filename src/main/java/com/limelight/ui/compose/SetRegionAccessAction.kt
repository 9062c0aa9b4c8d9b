/*
 * A callback that stores the RegionAccess it receives in the shared state, the same kind of state
 * that CheckRegionAccessAction hands to checkRegionAccess.
 */
package com.limelight.ui.compose

import androidx.compose.runtime.MutableState
import com.limelight.backend.CentralControlClient

internal class SetRegionAccessAction(
    private val regionAccess: MutableState<CentralControlClient.RegionAccess?>,
) : (CentralControlClient.RegionAccess) -> Unit {
    override fun invoke(p1: CentralControlClient.RegionAccess) {
        regionAccess.value = p1
    }
}

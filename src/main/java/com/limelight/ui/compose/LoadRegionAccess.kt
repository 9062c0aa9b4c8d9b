package com.limelight.ui.compose

import com.limelight.backend.CentralControlClient

/**
 * Builds a new client on every call; the result may be null.
 */
private fun loadRegionAccess(): CentralControlClient.RegionAccessResult? =
    CentralControlClient().getRegionAccess(deviceRegion)

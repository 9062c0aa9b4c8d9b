/*
 * Creates a new CentralControlClient and asks it for access for the device's region. The result
 * may be null.
 */
package com.limelight.ui.compose

import com.limelight.backend.CentralControlClient

internal fun loadRegionAccess(): CentralControlClient.RegionAccess? =
    CentralControlClient().getRegionAccess(getDeviceRegion())

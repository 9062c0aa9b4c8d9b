/*
 * Chooses the backend base URL and applies it to both clients, then requests region access for the
 * device region, all on the IO dispatcher.
 */
package com.limelight.ui.compose

import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resolveRegionAccess(baseUrlOverride: String?): CentralControlClient.RegionAccess =
    withContext(Dispatchers.IO) {
        // An override takes precedence over the current central URL and whitespace is trimmed; a
        // blank result leaves both clients' URLs unchanged.
        val url = (baseUrlOverride ?: CentralControlClient.getBaseUrl()).trim()
        if (url.isNotBlank()) {
            CentralControlClient.setBaseUrl(url)
            CloudGameV1Client.setBaseUrl(url)
        }
        CentralControlClient().getRegionAccess(getDeviceRegion())
    }

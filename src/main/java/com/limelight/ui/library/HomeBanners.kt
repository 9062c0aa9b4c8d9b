/*
 * Fetches the home banners, converts each one, keeps only the enabled ones and orders them by
 * sort, with an empty list as fallback.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal suspend fun homeBanners(readClient: CloudGameV1Client): List<HomeBannerItem> {
    return loadHomeOptional(
        tag = "home banners",
        fallback = emptyList()
    ) {
        readClient.getHomeBanners()
            .map { item -> item.toHomeBannerItem() }
            .filter { item -> item.enabled }
            .sortedBy { item -> item.sort }
    }
}

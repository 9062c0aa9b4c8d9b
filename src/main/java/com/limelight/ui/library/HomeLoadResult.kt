package com.limelight.ui.library

/**
 * Private at file level, so only code in this file can use it.
 */
private data class HomeLoadResult(
    val feedItems: List<GameLibraryItem>,
    val coinBalance: Long,
    val userAvatarUrl: String,
    val banners: List<HomeBannerItem>,
    val topics: List<HomeTopicItem>,
)

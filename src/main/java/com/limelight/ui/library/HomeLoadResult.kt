/*
 * Groups the posts, coin balance, avatar, banners and topics from one home load.
 */
package com.limelight.ui.library

internal data class HomeLoadResult(
    val posts: List<FeedLibraryItem>,
    val coinBalance: Long,
    val avatarUrl: String,
    val banners: List<HomeBannerItem>,
    val topics: List<TopicLibraryItem>,
)

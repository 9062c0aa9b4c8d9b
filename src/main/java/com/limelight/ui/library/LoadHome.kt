/*
 * Starts five home-screen loads at once in the caller's scope, then awaits each one and bundles
 * the values into a single HomeLoadResult.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.loadHome(
    cachedCoinBalance: Long?,
    readClient: CloudGameV1Client,
    gamesById: Map<Long, GameLibraryItem>,
): HomeLoadResult {
    // All five async blocks start before any await, so the requests overlap, and a failed load
    // rethrows from its await.
    val balance = async { coinBalance(cachedCoinBalance, readClient) }
    val feed = async { homeFeed(gamesById, readClient) }
    val avatar = async { profileAvatar(readClient) }
    val banners = async { homeBanners(readClient) }
    val topics = async { loadTopics(readClient) }
    return HomeLoadResult(
        posts = feed.await(),
        coinBalance = balance.await(),
        avatarUrl = avatar.await(),
        banners = banners.await(),
        topics = topics.await(),
    )
}

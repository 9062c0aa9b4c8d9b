/*
 * Builds the profile screen's content by starting five loads at once in the caller's coroutine
 * scope and then combining their results. The profile, balance and subscription loaders are passed
 * the previous content. The liked and recent game lists are both resolved by looking up game ids
 * in the loaded catalogue.
 */
package com.limelight.ui.profile

import com.limelight.backend.CloudGameV1Client
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.loadProfileContent(
    fallback: ProfileState.Content?,
    recentGameIds: List<Long>,
    client: CloudGameV1Client,
): ProfileState.Content {
    // No load is awaited until all five have been started, so the requests run concurrently rather
    // than one after another.
    val profileDeferred = async { loadProfile(fallback, client) }
    val balanceDeferred = async { loadBalance(fallback, client) }
    val subscriptionDeferred = async { loadSubscription(fallback, client) }
    val gamesDeferred = async { loadGames(client) }
    val likedFeedDeferred = async { loadLikedFeed(client) }

    val games = gamesDeferred.await()
    // A null catalogue becomes an empty map here; the null check further down decides whether the
    // map is used.
    val gameMap = games.orEmpty().associateBy(CloudGameV1Client.Game::id)
    val likedFeed = likedFeedDeferred.await()

    // When the game catalogue or liked feed could not be loaded, keep the previously shown lists.
    return ProfileState.Content(
        profile = profileDeferred.await(),
        balance = balanceDeferred.await(),
        subscription = subscriptionDeferred.await(),
        likedGames = if (games != null && likedFeed != null) {
            // Feed entries whose game is missing from the catalogue are dropped, and repeated ids
            // keep only the first entry, so a feed of 7, 7, 9 with game 9 missing yields one item.
            likedFeed
                .mapNotNull { item -> gameMap[item.gameId]?.toProfileGameUiModel(item.likeCount) }
                .distinctBy(ProfileGameUiModel::id)
        } else {
            fallback?.likedGames.orEmpty()
        },
        recentGames = if (games == null) {
            fallback?.recentGames.orEmpty()
        } else {
            // The list keeps the order of recentGameIds and silently skips ids that are not in the
            // catalogue.
            recentGameIds
                .mapNotNull { gameId -> gameMap[gameId]?.toProfileGameUiModel() }
        },
    )
}

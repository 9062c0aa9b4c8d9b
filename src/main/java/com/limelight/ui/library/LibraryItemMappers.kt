/*
 * Turns the backend client's game, feed, banner and topic records into the library's UI items, and
 * feed items into the cards the feed shows. mergeWithGames joins the feed list with the loaded
 * games by game id before cards are built. toFeedPostItem then takes the matching game, if any, to
 * mark member-only cards.
 */
package com.limelight.ui.library

import com.android.xcompute.synos.core.designsystem.components.uimodels.FeedPostItem
import com.limelight.backend.CloudGameV1Client

/**
 * The recommended profile's resolution and fps become top-level fields. The feed post fields are
 * carried along so the game can later stand in for a post the feed did not list.
 */
internal fun CloudGameV1Client.Game.toLibraryItem(): GameLibraryItem = GameLibraryItem(
    id = id,
    gameCode = gameCode,
    name = name,
    description = description,
    coverUrl = coverUrl,
    heroUrl = heroUrl,
    tags = tags,
    ready = ready,
    memberOnly = memberOnly,
    resolution = recommendedProfile.resolution,
    fps = recommendedProfile.fps,
    feedPostId = feedPostId,
    feedPublishedAt = feedPublishedAt,
    likeCount = likeCount,
    commentCount = commentCount,
    playCount = playCount,
)

internal fun CloudGameV1Client.FeedItem.toFeedLibraryItem(): FeedLibraryItem = FeedLibraryItem(
    id = id,
    title = title,
    summary = summary,
    coverUrl = coverUrl,
    gameId = gameId,
    gameName = gameName,
    publishedAt = publishedAt,
    likeCount = likeCount,
    commentCount = commentCount,
    playCount = playCount,
)

/**
 * Arguments are positional, so they rely on HomeBannerItem's parameter order; swapping two
 * parameters of the same type there would still compile.
 */
internal fun CloudGameV1Client.HomeBanner.toHomeBannerItem(): HomeBannerItem =
    HomeBannerItem(id, sort, title, imageUrl, target, enabled)

internal fun CloudGameV1Client.HomeTopic.toTopicLibraryItem(): TopicLibraryItem = TopicLibraryItem(
    id = id,
    name = name,
    iconUrl = iconUrl,
    steamUrl = steamUrl,
    gameCodes = gameCodes,
    shareCount = shareCount,
    participantCount = participantCount,
    description = description,
    enabled = enabled,
)

/**
 * A null game, or one that is not member-only, gives isMemberOnly false. A timestamp with no 'T'
 * is shown whole.
 */
internal fun FeedLibraryItem.toFeedPostItem(game: GameLibraryItem?): FeedPostItem = FeedPostItem(
    id = id.toString(),
    authorName = gameName,
    authorAvatarUrl = null,
    relatedTopics = emptyList(),
    isMemberOnly = game?.memberOnly == true,
    title = title,
    content = summary,
    mediaUrl = coverUrl,
    isVideo = false,
    likeCount = likeCount,
    commentCount = commentCount,
    playCount = playCount,
    // The server sends ISO timestamps; the date part is enough on a card.
    displayTime = publishedAt.substringBefore('T'),
)

/**
 * Web targets open in a browser; anything else is a game key for [OpenBannerGameFetch].
 */
internal fun String.toBannerExternalUrl(): String? {
    val target = trim()
    return target.takeIf { it.startsWith("http://", true) || it.startsWith("https://", true) }
}

/**
 * Fills what a post leaves empty from its game, and adds the posts of loaded games the feed did
 * not list, so every ranked game has a card.
 */
internal fun List<FeedLibraryItem>.mergeWithGames(
    gamesById: Map<Long, GameLibraryItem>,
): List<FeedLibraryItem> {
    // A post whose gameId has no loaded game passes through unchanged. Otherwise its empty name
    // and cover are filled: the cover takes the game's cover, then its hero image.
    val merged = map { post ->
        val game = gamesById[post.gameId] ?: return@map post
        post.copy(
            gameName = post.gameName.ifEmpty { game.name },
            coverUrl = post.coverUrl.ifEmpty { game.coverUrl.ifEmpty { game.heroUrl } },
        )
    }
    val postedGameIds = merged.map { it.gameId }.toSet()
    // Feed posts keep their order and come first. After them come loaded games with a positive
    // feedPostId whose id no post already uses, in the map's iteration order.
    return merged + gamesById.values
        .filter { it.feedPostId > 0 && it.id !in postedGameIds }
        .map { it.toFeedLibraryItem() }
}

internal fun GameLibraryItem.toFeedLibraryItem(): FeedLibraryItem = FeedLibraryItem(
    id = feedPostId,
    title = name,
    summary = description,
    coverUrl = coverUrl.ifEmpty { heroUrl },
    gameId = id,
    gameName = name,
    publishedAt = feedPublishedAt,
    likeCount = likeCount,
    commentCount = commentCount,
    playCount = playCount,
)

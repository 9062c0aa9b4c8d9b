/*
 * Loads the client's liked-feed items through loadProfileOptional under section "liked games",
 * passing null as fallback.
 */
package com.limelight.ui.profile

import com.limelight.backend.CloudGameV1Client

internal suspend fun loadLikedFeed(
    client: CloudGameV1Client,
): List<CloudGameV1Client.FeedItem>? =
    loadProfileOptional(
        section = "liked games",
        fallback = null,
    ) {
        client.likedFeed
    }

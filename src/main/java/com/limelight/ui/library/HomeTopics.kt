/*
 * Fetches the home topics, converts them and keeps only the enabled ones.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal suspend fun homeTopics(readClient: CloudGameV1Client): List<TopicLibraryItem> {
    // There is no loadHomeOptional wrapper here, so getHomeTopics errors reach the caller.
    return readClient.getHomeTopics()
        .map { item -> item.toTopicLibraryItem() }
        .filter { item -> item.enabled }
}

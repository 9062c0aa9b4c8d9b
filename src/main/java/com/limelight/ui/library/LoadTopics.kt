/*
 * Loads home topics through loadHomeOptional, passing the label "home topics" and an empty list as
 * the fallback.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadTopics(readClient: CloudGameV1Client): List<TopicLibraryItem> {
    return loadHomeOptional("home topics", emptyList()) {
        homeTopics(readClient)
    }
}

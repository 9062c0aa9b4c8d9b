/*
 * Returns the profile avatar URL through loadHomeOptional, with an empty string as fallback.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal suspend fun profileAvatar(readClient: CloudGameV1Client): String {
    return loadHomeOptional(
        tag = "profile avatar",
        fallback = ""
    ) { readClient.profile.avatarUrl }
}

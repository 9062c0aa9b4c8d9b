package com.limelight.ui.profile

import com.limelight.backend.CloudGameV1Client

internal suspend fun loadProfile(
    fallback: ProfileState.Content?,
    client: CloudGameV1Client,
): ProfileUiModel {
    // Without previously loaded content there is no profile to fall back to, so failures propagate.
    if (fallback == null) {
        return client.profile.toUiModel()
    }
    // With earlier content loaded, the previously shown profile becomes the fallback instead of
    // failures propagating.
    return loadProfileOptional(
        section = "profile",
        fallback = fallback.profile,
    ) {
        client.profile.toUiModel()
    }
}

/*
 * Fetches the profile, returning any thrown error as a failed Result.
 */
package com.limelight.ui.subscription

import com.limelight.backend.CloudGameV1Client

private suspend fun loadProfile() =
    runCatching { CloudGameV1Client().getProfile() }

/*
 * Calls getGamesPage with 0, 20 and the created_at_desc key on Dispatchers.IO.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun recentlyCreatedPage(
    readClient: CloudGameV1Client
) = withContext(Dispatchers.IO) { readClient.getGamesPage(0, 20, "created_at_desc") }

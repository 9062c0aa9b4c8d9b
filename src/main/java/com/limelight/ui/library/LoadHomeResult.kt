/*
 * Wraps loadHome in supervisorScope, so one failing concurrent load does not by itself cancel its
 * sibling loads.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client
import kotlinx.coroutines.supervisorScope

internal suspend fun loadHomeResult(
    cachedCoinBalance: Long?,
    readClient: CloudGameV1Client,
    gamesById: Map<Long, GameLibraryItem>,
): HomeLoadResult = supervisorScope {
    loadHome(cachedCoinBalance, readClient, gamesById)
}

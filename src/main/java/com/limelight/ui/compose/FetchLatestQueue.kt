/*
 * Reads the current queue status on the IO dispatcher and passes the nullable result straight to
 * the caller.
 */
package com.limelight.ui.compose

import com.limelight.backend.CloudGameV1Client

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchLatestQueue(queueStatusClient: CloudGameV1Client): CloudGameV1Client.QueueStatus? =
    withContext(Dispatchers.IO) {
        queueStatusClient.getQueueStatus()
    }

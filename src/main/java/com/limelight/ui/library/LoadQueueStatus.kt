/*
 * Delegates to the client's getQueueStatus call and returns its result unchanged.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal suspend fun loadQueueStatus(queueStatusClient: CloudGameV1Client) =
    queueStatusClient.getQueueStatus()

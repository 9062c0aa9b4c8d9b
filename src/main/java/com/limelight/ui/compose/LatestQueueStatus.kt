/*
 * A suspend helper, visible only in this file, that returns whatever the client's getQueueStatus
 * returns.
 */
package com.limelight.ui.compose

import com.limelight.backend.CloudGameV1Client

private suspend fun latestQueueStatus(client: CloudGameV1Client) =
    client.getQueueStatus()

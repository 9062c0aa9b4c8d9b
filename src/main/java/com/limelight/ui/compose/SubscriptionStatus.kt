/*
 * An internal suspend helper that returns whatever the client's getSubscriptionStatus returns.
 */
package com.limelight.ui.compose

import com.limelight.backend.CloudGameV1Client

internal suspend fun subscriptionStatus(client: CloudGameV1Client) =
    client.getSubscriptionStatus()

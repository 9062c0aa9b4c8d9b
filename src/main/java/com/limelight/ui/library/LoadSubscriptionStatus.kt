/*
 * Fetches the subscription status from the client and returns it unchanged.
 */
package com.limelight.ui.library

import com.limelight.backend.CloudGameV1Client

internal suspend fun loadSubscriptionStatus(client: CloudGameV1Client) = client.getSubscriptionStatus()

/*
 * Reads the profile's canSkipGooglePayments flag; exceptions become a failed Result.
 */
package com.limelight.ui.pay

import com.limelight.backend.CloudGameV1Client

internal suspend fun profileDeferred(client: CloudGameV1Client) = runCatching {
    client.profile.canSkipGooglePayments
}

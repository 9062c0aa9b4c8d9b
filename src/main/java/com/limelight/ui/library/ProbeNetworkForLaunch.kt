/*
 * Runs the startup network probe for a node before launch. Any failure other than cancellation is
 * turned into a result that carries an error message.
 */
package com.limelight.ui.library

import android.content.Context
import com.android.xcompute.synos.core.platform.network.StartupNetworkProbe
import com.android.xcompute.synos.core.platform.network.StartupNetworkProbeResult
import java.util.concurrent.CancellationException

internal suspend fun probeNetwork(
    context: Context,
    nodeCode: String,
): StartupNetworkProbeResult {
    return try {
        StartupNetworkProbe.ensureForLaunch(context, nodeCode)
    } catch (exception: Exception) {
        // Cancellation is rethrown so the launching coroutine stops instead of reporting a probe
        // error.
        if (exception is CancellationException) throw exception
        // On failure, return a default result that only carries the error message.
        StartupNetworkProbeResult(
            errorMessage = exception.message ?: "network probe failed",
        )
    }
}

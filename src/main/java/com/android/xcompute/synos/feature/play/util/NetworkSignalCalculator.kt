/*
 * Maps a connection's round-trip time to a signal level from 1 to 5, with lower latency giving
 * more bars.
 */
package com.android.xcompute.synos.feature.play.util

import com.android.xcompute.synos.core.model.GameNetworkStats

internal object NetworkSignalCalculator {

    fun calculateSignalStrength(networkStats: GameNetworkStats): Int {
        return when {
            // A round-trip time of zero or less gives 0.
            networkStats.rtt <= 0 -> 0
            networkStats.rtt < 50 -> 5
            networkStats.rtt < 80 -> 4
            networkStats.rtt < 100 -> 3
            networkStats.rtt < 200 -> 2
            else -> 1
        }
    }
}

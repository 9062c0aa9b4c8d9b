/*
 * Checks when a probe result passes admission under the default config noted below. Loss at or
 * under the 20 % limit passes, while a failed or never-run probe fails whatever its numbers.
 */
package com.android.xcompute.synos.core.platform.network

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StartupNetworkProbeResultTest {
    // Default admission config: enabled, 20 % loss limit, no RTT limit.

    @Test
    fun oneLostEchoOfSixPassesButTwoDoNot() {
        // One lost echo of six is about 16.7 % loss, under the 20 % limit, while two lost is about
        // 33.3 %, over it. The 900 ms RTT plays no part because no RTT limit applies.
        val oneLost = StartupNetworkProbeResult(averageRttMs = 900, packetLossPercent = 100.0 / 6, sendCount = 6, receiveCount = 5, measuredAtMs = 1L)
        val twoLost = oneLost.copy(packetLossPercent = 200.0 / 6, receiveCount = 4)
        assertTrue(oneLost.isUsable())
        assertFalse(twoLost.isUsable())
    }

    @Test
    fun failedOrUnmeasuredProbeIsNotUsable() {
        // An error message alone makes the result unusable, even with 0 % loss.
        assertFalse(StartupNetworkProbeResult(packetLossPercent = 0.0, errorMessage = "no node target for network probe").isUsable())
        // With every field at its default, hasMeasurement is false and the result is refused.
        val neverProbed = StartupNetworkProbeResult()
        assertFalse(neverProbed.isUsable())
        assertFalse(neverProbed.hasMeasurement)
    }
}

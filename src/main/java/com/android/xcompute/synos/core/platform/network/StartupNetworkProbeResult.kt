/*
 * Holds one startup network measurement and checks it against the probe's live config.
 */
package com.android.xcompute.synos.core.platform.network

data class StartupNetworkProbeResult(
    val nodeCode: String = "",
    val nodeName: String = "",
    val averageRttMs: Int = 0,
    val packetLossPercent: Double = 100.0,
    val sendCount: Int = 0,
    val receiveCount: Int = 0,
    val measuredAtMs: Long = 0L,
    val errorMessage: String = ""
) {
    /**
     * A disabled probe accepts any result; otherwise it needs no error, loss within the limit, and
     * RTT within maxRttMs unless that limit is zero or less.
     */
    fun isUsable(): Boolean = !StartupNetworkProbe.currentConfig.enabled || (
            errorMessage.isEmpty()
                && packetLossPercent <= StartupNetworkProbe.currentConfig.maxPacketLossPercent
                && (
                    StartupNetworkProbe.currentConfig.maxRttMs <= 0
                        || averageRttMs <= StartupNetworkProbe.currentConfig.maxRttMs
                    )
            )

    /**
     * False for the defaults, since it needs a timestamp and at least one sent packet.
     */
    val hasMeasurement: Boolean
        get() = measuredAtMs > 0L && sendCount > 0
}

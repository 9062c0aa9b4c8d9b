/*
 * Holds one snapshot of stream network and decode metrics; every field defaults to zero.
 */
package com.android.xcompute.synos.core.model

data class GameNetworkStats(
    val rtt: Double = 0.0,
    val bitrate: Double = 0.0,
    val packetLoss: Long = 0,
    val jitterBufferDelay: Double = 0.0,
    val decodeTime: Double = 0.0,
    val totalLatency: Double = 0.0,
)

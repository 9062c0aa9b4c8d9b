/*
 * Immutable settings: an on/off switch plus limits on packet-loss percentage and round-trip
 * milliseconds.
 */
package com.android.xcompute.synos.core.platform.network

data class NetworkAdmissionConfig(
    val enabled: Boolean = true,
    val maxPacketLossPercent: Double = 20.0,
    val maxRttMs: Int = 0,
)

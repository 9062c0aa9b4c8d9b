/*
 * Describes a game's queue ticket for a dialog, with its status, position, wait estimate and
 * subscription details.
 */
package com.limelight.ui.library

data class QueueDialogState(
    val game: GameLibraryItem,
    val status: String,
    val ticketId: String,
    val position: Int,
    val estimatedWaitSeconds: Int,
    val nodeCode: String? = null,
    val expanded: Boolean = true,
    val showQueueRechargeCard: Boolean = true,
    val queueType: String = "",
    val normalQueueCount: Int = 0,
    val subscriptionTierCode: String = "",
    val subscriptionExpiryTime: String = "",
    val errorMessage: String = "",
) {
    /**
     * Status must match these exact lowercase strings, so any other value leaves all three flags
     * false.
     */
    val isReady: Boolean get() = status == "ready"
    val isQueueing: Boolean get() = status == "queueing"
    val isExpired: Boolean get() = status == "expired"
    /**
     * Computed once at construction rather than on each read, and copy() recomputes it.
     */
    val countdownText: String = formatQueueCountdown(estimatedWaitSeconds)
}

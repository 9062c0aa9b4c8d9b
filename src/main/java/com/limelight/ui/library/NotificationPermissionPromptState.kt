/*
 * Holds the game and optional node code tied to a notification permission prompt.
 */
package com.limelight.ui.library

internal data class NotificationPermissionPromptState(
    val game: GameLibraryItem,
    val nodeCode: String?,
)

/*
 * Holds one topic's display data, game codes, counts and enabled flag as an immutable value.
 */
package com.limelight.ui.library

data class TopicLibraryItem(
    val id: Long,
    val name: String,
    val iconUrl: String,
    private val steamUrl: String,
    val gameCodes: List<String>,
    private val shareCount: Long,
    private val participantCount: Long,
    val description: String,
    val enabled: Boolean
)

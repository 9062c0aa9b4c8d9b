/*
 * Holds one game library entry: its display text, image URLs, tags, access flags, and the like,
 * comment and play counts of its feed post.
 */
package com.limelight.ui.library

/**
 * As a data class, equals, hashCode, toString and copy cover every constructor property, including
 * the private resolution and fps.
 */
data class GameLibraryItem(
    val id: Long,
    val gameCode: String,
    val name: String,
    val description: String,
    val coverUrl: String,
    val heroUrl: String,
    val tags: List<String>,
    val ready: Boolean,
    val memberOnly: Boolean,
    private val resolution: String,
    private val fps: Int,
    val feedPostId: Long,
    val feedPublishedAt: String,
    val likeCount: Int,
    val commentCount: Int,
    val playCount: Int,
)

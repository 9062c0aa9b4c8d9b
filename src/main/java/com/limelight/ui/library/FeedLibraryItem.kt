/*
 * Holds one feed entry: its text, cover address, linked game, publish time as text, and like,
 * comment and play counts.
 */
package com.limelight.ui.library

data class FeedLibraryItem(
    val id: Long,
    val title: String,
    val summary: String,
    val coverUrl: String,
    val gameId: Long,
    val gameName: String,
    val publishedAt: String,
    val likeCount: Int,
    val commentCount: Int,
    val playCount: Int,
)

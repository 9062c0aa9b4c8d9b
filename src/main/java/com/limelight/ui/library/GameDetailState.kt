/*
 * Pairs a post id with its game and whether commenting is allowed.
 */
package com.limelight.ui.library

data class GameDetailState(
    val postId: Long,
    val game: GameLibraryItem,
    val canComment: Boolean,
)

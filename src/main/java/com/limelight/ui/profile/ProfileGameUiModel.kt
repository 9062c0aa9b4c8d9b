/*
 * Carries a game's id, name, cover and hero image URLs, and like count.
 */
package com.limelight.ui.profile

data class ProfileGameUiModel(
  val id: Long,
  val name: String,
  val coverUrl: String,
  val heroUrl: String,
  val likeCount: Int
)

/*
 * Holds the profile's string fields carried inside the content state.
 */
package com.limelight.ui.profile

internal data class ProfileUiModel(
    val nickname: String,
    val avatarUrl: String,
    val email: String,
    val language: String,
    val region: String,
)

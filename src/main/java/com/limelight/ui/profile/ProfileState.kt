/*
 * Models the profile screen as one of three states: loading, an error message, or loaded content
 * whose game lists default to empty.
 */
package com.limelight.ui.profile

internal sealed interface ProfileState {
    data object Loading : ProfileState

    data class Error(
        val message: String,
    ) : ProfileState

    data class Content(
        val profile: ProfileUiModel,
        val balance: BalanceUiModel,
        val subscription: SubscriptionUiModel,
        val likedGames: List<ProfileGameUiModel> = emptyList(),
        val recentGames: List<ProfileGameUiModel> = emptyList(),
    ) : ProfileState
}

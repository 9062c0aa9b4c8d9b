/*
 * Renders the top bar as a list item. It shows the coin balance and the avatar, and sends avatar
 * taps to onProfileClick and token taps to onTopUpClick.
 */
package com.limelight.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.android.xcompute.synos.feature.home.components.HomeTopBar

internal class GameLibraryTopBarItem(
    private val coinBalance: Long,
    private val userAvatarUrl: String,
    private val onProfileClick: () -> Unit,
    private val onTopUpClick: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        HomeTopBar(
            coinBalance = coinBalance,
            userAvatar = userAvatarUrl.ifBlank { null },
            onAvatarClick = onProfileClick,
            onTokenClick = onTopUpClick,
        )
    }
}

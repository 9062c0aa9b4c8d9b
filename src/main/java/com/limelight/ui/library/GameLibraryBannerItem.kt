package com.limelight.ui.library

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class GameLibraryBannerItem(
    private val homeBanners: List<HomeBanner>,
    private val games: List<Game>,
    private val onGameClick: (Game) -> Unit,
    private val onBannerClick: (HomeBanner) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Both banners and games are supplied, and a tap reports either a game or a banner, each
        // through its own callback.
        SynosHomeBanner(
            banners = homeBanners,
            games = games,
            onGameClick = onGameClick,
            onBannerClick = onBannerClick,
            modifier = Modifier.padding(horizontal = 15.dp),
        )
    }
}

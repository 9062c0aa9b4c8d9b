/*
 * Renders the home banner as one entry in a lazy list. The banner list, the game list and both
 * click callbacks are passed unchanged to SynosHomeBanner, which is inset by 15 dp on each side.
 */
package com.limelight.ui.library

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class GameLibraryBannerItem(
    private val homeBanners: List<HomeBannerItem>,
    private val games: List<GameLibraryItem>,
    private val onGameClick: (GameLibraryItem) -> Unit,
    private val onBannerClick: (HomeBannerItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SynosHomeBanner(
            banners = homeBanners,
            games = games,
            onGameClick = onGameClick,
            onBannerClick = onBannerClick,
            modifier = Modifier.padding(horizontal = 15.dp),
        )
    }
}

package com.limelight.ui.library

/**
 * No-op banner callback; stateless, so one shared INSTANCE suffices.
 */
class GameLibraryScreenLambda8 : Function1<HomeBannerItem, Unit> {
    companion object {
        val INSTANCE = GameLibraryScreenLambda8()
    }

    override fun invoke(banner: HomeBannerItem) {
    }
}

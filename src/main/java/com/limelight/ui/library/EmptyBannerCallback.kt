/*
 * A shared no-op handler that accepts a HomeBannerItem and ignores it.
 */
package com.limelight.ui.library

class EmptyBannerCallback : Function1<HomeBannerItem, Unit> {
    companion object {
        val INSTANCE = EmptyBannerCallback()
    }

    override fun invoke(banner: HomeBannerItem) {
    }
}

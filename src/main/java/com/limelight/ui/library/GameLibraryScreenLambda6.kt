package com.limelight.ui.library

/**
 * No-op item callback; stateless, so one shared INSTANCE suffices.
 */
class GameLibraryScreenLambda6 : Function1<FeedLibraryItem, Unit> {
    companion object {
        val INSTANCE = GameLibraryScreenLambda6()
    }

    override fun invoke(item: FeedLibraryItem) {
    }
}

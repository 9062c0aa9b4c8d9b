package com.limelight.ui.library

/**
 * No-op item callback; stateless, so one shared INSTANCE suffices.
 */
class GameLibraryScreenLambda7 : Function1<FeedLibraryItem, Unit> {
    companion object {
        val INSTANCE = GameLibraryScreenLambda7()
    }

    override fun invoke(item: FeedLibraryItem) {
    }
}

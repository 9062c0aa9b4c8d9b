package com.limelight.ui.library

/**
 * No-op tab callback; stateless, so one shared INSTANCE suffices.
 */
class GameLibraryScreenLambda5 : Function1<FeedTab, Unit> {
    companion object {
        val INSTANCE = GameLibraryScreenLambda5()
    }

    override fun invoke(tab: FeedTab) {
    }
}

/*
 * A shared no-op handler that accepts a FeedLibraryItem and does nothing with it.
 */
package com.limelight.ui.library

class EmptyFeedItemCallback : Function1<FeedLibraryItem, Unit> {
    companion object {
        val INSTANCE = EmptyFeedItemCallback()
    }

    override fun invoke(item: FeedLibraryItem) {
    }
}

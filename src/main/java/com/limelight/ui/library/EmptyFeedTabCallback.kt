/*
 * A shared no-op handler that accepts a FeedTab and ignores it.
 */
package com.limelight.ui.library

class EmptyFeedTabCallback : Function1<FeedTab, Unit> {
    companion object {
        val INSTANCE = EmptyFeedTabCallback()
    }

    override fun invoke(tab: FeedTab) {
    }
}

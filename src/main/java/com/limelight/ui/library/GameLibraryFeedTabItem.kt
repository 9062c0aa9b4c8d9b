/*
 * Renders the feed tab row as a list item. The highlighted tab is fixed when the object is built,
 * so the row shows a new tab only after a new instance is built with it.
 */
package com.limelight.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class GameLibraryFeedTabItem(
    private val selectedFeedTab: FeedTab,
    private val onFeedTabChange: (FeedTab) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SynosFeedPostTabRow(
            selectedTab = selectedFeedTab,
            onTabSelected = onFeedTabChange,
        )
    }
}

/*
 * Receives indexes of the last visible item and requests the next page for the current tab once
 * the list is close to its end. The loading flag, the has-more flag and the tab are taken at
 * construction, so each check uses those fixed values.
 */
package com.limelight.ui.library

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.flow.FlowCollector

internal class GameLibraryLoadMoreTrigger(
    private val listState: LazyListState,
    private val activeLoadingMoreGames: Boolean,
    private val activeHasMoreGames: Boolean,
    private val selectedFeedTab: FeedTab,
    private val onLoadMoreGames: () -> Unit,
    private val onLoadMoreSteamGames: () -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val layoutInfo = listState.layoutInfo
        val totalItems = layoutInfo.totalItemsCount
        // With 20 items, an index of 16 or higher starts a load. With 3 items the threshold is -1,
        // so even an empty-view index of -1 passes.
        val bufferItems = 4
        // Load the next page once the last visible item is within bufferItems of the end.
        if (!activeLoadingMoreGames && activeHasMoreGames && value >= totalItems - bufferItems) {
            // Only Top100 and SteamRanking request more items. Every other tab ignores the
            // trigger.
            when (selectedFeedTab) {
                FeedTab.Top100 -> onLoadMoreGames()
                FeedTab.SteamRanking -> onLoadMoreSteamGames()
                else -> Unit
            }
        }
    }
}

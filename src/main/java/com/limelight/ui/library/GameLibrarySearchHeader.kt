/*
 * Renders the search bar as a list item. The query text and the searching flag are stored in
 * MutableState objects owned by the caller, so every edit made here is visible to code outside
 * this class. The bar has the home background behind it and fills the row's width.
 */
package com.limelight.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.android.xcompute.synos.feature.home.components.HomeSearchBar

internal class GameLibrarySearchHeader(
    private val searchQuery: MutableState<String>,
    private val isSearching: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // These delegated vars read and write the caller's states directly, so any assignment
        // below recomposes whatever reads those states.
        var query by searchQuery
        var searching by isSearching
        HomeSearchBar(
            query = query,
            isSearching = searching,
            onQueryChange = {
                query = it
                searching = true
            },
            onCancel = {
                query = ""
                searching = false
            },
            onSearchBarClick = { searching = true },
            modifier = Modifier
                .fillMaxWidth()
                .background(SynosHomeBackground)
                .padding(horizontal = 15.dp, vertical = 12.dp),
        )
    }
}

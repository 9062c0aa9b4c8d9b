/*
 * Reports the index of the last visible list item. It returns -1 when no item is visible, for
 * example when the list is empty.
 */
package com.limelight.ui.library

import androidx.compose.foundation.lazy.LazyListState

internal class GameLibraryListLastIndex(
    private val listState: LazyListState,
) : () -> Int {
    override fun invoke(): Int =
        listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
}

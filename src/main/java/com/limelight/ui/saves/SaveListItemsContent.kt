/*
 * Renders the save row at an index, binding that row's item into its delete action.
 */
package com.limelight.ui.saves

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class SaveListItemsContent(
    private val items: List<Any?>,
    private val onDeleteClick: (SaveListItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the entry is not a save item, and the index must be in range.
        val item = items[index] as SaveListItem
        // Keep the same delete callback across recompositions for this row
        val onDelete = remember(onDeleteClick, item) {
            SaveListDeleteAction(onDeleteClick = onDeleteClick, item = item)
        }
        SaveListRow(item = item, onDeleteClick = onDelete)
    }
}

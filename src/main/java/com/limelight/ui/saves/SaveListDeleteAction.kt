/*
 * Binds one save item to the delete callback as a no-argument action.
 */
package com.limelight.ui.saves

internal class SaveListDeleteAction(
    private val onDeleteClick: (SaveListItem) -> Unit,
    private val item: SaveListItem,
) : () -> Unit {
    override fun invoke() {
        onDeleteClick(item)
    }
}

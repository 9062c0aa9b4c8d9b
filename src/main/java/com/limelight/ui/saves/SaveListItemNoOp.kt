/*
 * Item callback that ignores the save item it receives and does nothing.
 */
package com.limelight.ui.saves

private object SaveListItemNoOp : (SaveListItem) -> Unit {
    override fun invoke(item: SaveListItem) = Unit
}

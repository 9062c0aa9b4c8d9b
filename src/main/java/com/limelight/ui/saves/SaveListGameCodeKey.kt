/*
 * Key function that uses each save item's game code as its list key.
 */
package com.limelight.ui.saves

private object SaveListGameCodeKey : (SaveListItem) -> Any? {
    override fun invoke(item: SaveListItem): Any = item.gameCode
}

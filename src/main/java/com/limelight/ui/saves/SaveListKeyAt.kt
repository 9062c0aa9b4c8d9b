/*
 * Maps a list index to the key computed for the item at that index.
 */
package com.limelight.ui.saves

private class SaveListKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

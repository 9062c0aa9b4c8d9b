/*
 * Supplies lazy-list keys by passing each index and its item to key.
 */
package com.limelight.ui.library

class IndexedItemKey(
    private val key: (Int, FeedLibraryItem) -> Any,
    private val items: List<FeedLibraryItem>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}

/*
 * Keys feed items by their id and ignores the index argument.
 */
package com.limelight.ui.library

internal object PostIdKey : Function2<Int, FeedLibraryItem, Any> {
    override fun invoke(index: Int, item: FeedLibraryItem): Any = item.id
}

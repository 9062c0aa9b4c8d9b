package com.limelight.ui.library

// All feed items share the default content type.
class IndexedItemContentType(private val items: List<FeedLibraryItem>) : Function1<Int, Any?> {
    @Suppress("UNUSED_EXPRESSION")
    override fun invoke(index: Int): Any? = items[index].let { null }
}

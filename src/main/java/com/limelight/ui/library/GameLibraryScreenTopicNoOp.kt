/*
 * Supplies a topic-item callback that accepts any item and does nothing.
 */
package com.limelight.ui.library

internal object GameLibraryScreenTopicNoOp : (TopicLibraryItem) -> Unit {
    override fun invoke(it: TopicLibraryItem) = Unit
}

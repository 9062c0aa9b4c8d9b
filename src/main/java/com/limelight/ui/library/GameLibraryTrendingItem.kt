/*
 * Renders the trending topics section as a list item with 15 dp of space below it. Topic taps go
 * to onTopicClick and the "more" action goes to onMoreClick.
 */
package com.limelight.ui.library

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class GameLibraryTrendingItem(
    private val homeTopics: List<TopicLibraryItem>,
    private val onTopicClick: (TopicLibraryItem) -> Unit,
    private val onMoreClick: () -> Unit = TrendingSectionNoOp,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SynosTrendingSection(
            topics = homeTopics,
            onTopicClick = onTopicClick,
            modifier = Modifier.padding(bottom = 15.dp),
            onMoreClick = onMoreClick,
        )
    }
}

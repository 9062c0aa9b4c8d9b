/*
 * Renders a full-screen list of topics, each row showing a cropped image, the name with a leading
 * hash sign and a short description. A Scaffold supplies the top bar, whose back button calls
 * onBackClick. The list takes the Scaffold's top and bottom padding as content padding, so the
 * first row starts below the bar and the last can scroll clear of the bottom inset. Rows report
 * only their position, so the caller must look the index up in the same list it passed in.
 */
package com.android.xcompute.synos.feature.home.topic

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.components.image.NetworkImage
import com.android.xcompute.synos.core.designsystem.themes.EmberRealmBlack
import com.android.xcompute.synos.core.designsystem.themes.FutureWhite

/**
 * Every trending topic in one list; a tap reports the topic's index in [topics].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AllTopicsScreen(
    topics: List<TopicDetailUi>,
    onBackClick: () -> Unit,
    onTopicClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The container and the list background are both FutureWhite, so no other colour shows behind
    // or between rows.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        containerColor = FutureWhite,
        topBar = {
            TopAppBar(
                title = ComposableSingletonsTopicScreensKt.lambda_1,
                navigationIcon = {
                    IconButton(onClick = onBackClick, content = ComposableSingletonsTopicScreensKt.lambda_2)
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().background(FutureWhite),
            contentPadding = PaddingValues(
                top = innerPadding.calculateTopPadding(),
                bottom = innerPadding.calculateBottomPadding(),
            ),
        ) {
            // itemsIndexed supplies the position that onTopicClick receives; for topics [a, b, c],
            // a tap on b calls onTopicClick(1). An empty list shows only the bar.
            itemsIndexed(topics) { index, topic ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onTopicClick(index) }
                        .padding(horizontal = 15.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The image is given the topic's URL, Crop scaling and a fixed 48dp size, so
                    // every row's image slot has the same size whatever the source dimensions.
                    NetworkImage(topic.imageUrl, null, ContentScale.Crop, Modifier.size(48.dp))
                    // Weight 1 gives the text column all the width left after the 48dp image and
                    // the 12dp gap.
                    Column(modifier = Modifier.weight(1f)) {
                        // The name is prefixed with '#', so a topic named retro reads '#retro'; it
                        // is kept to one line with an ellipsis.
                        Text(
                            text = "#${topic.name}",
                            color = EmberRealmBlack,
                            style = MaterialTheme.typography.titleMedium.copy(fontSize = 15.sp, fontWeight = FontWeight.Bold),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The description uses the title colour at 60% alpha and is capped at two
                        // lines, so each row's height stays bounded.
                        Text(
                            text = topic.description,
                            color = EmberRealmBlack.copy(alpha = 0.6f),
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}

package com.android.xcompute.synos.feature.home.topic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.components.image.NetworkImage
import com.android.xcompute.synos.core.designsystem.components.uimodels.FeedPostItem
import com.android.xcompute.synos.core.designsystem.themes.FutureWhite
import com.android.xcompute.synos.core.designsystem.themes.GunmetalGray
import com.android.xcompute.synos.feature.home.components.FeedPostCard
import com.android.xcompute.synos.feature.home.feed.FeedIntent
import com.limelight.R

/**
 * Topic feed: optional topic header spanning the full width, followed by a two-column grid of posts.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopicFeedScreen(
    topic: TopicDetailUi?,
    posts: List<FeedPostItem>,
    onBackClick: () -> Unit,
    onPostClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier.fillMaxSize().background(GunmetalGray)) {
        // The Scaffold is transparent and, with a topic, the grid uses only the bottom inner padding.
        // The header therefore scrolls up under the transparent top bar instead of starting below it.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {},
                    navigationIcon = {
                        IconButton(onClick = onBackClick) {
                            Icon(painterResource(id = R.drawable.ic_back), null, tint = FutureWhite, modifier = Modifier.size(40.dp))
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
                )
            },
            containerColor = Color.Transparent
        ) { innerPadding ->
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.background(GunmetalGray).fillMaxSize(),
                contentPadding = PaddingValues(start = 0.dp, top = if (topic != null) 0.dp else innerPadding.calculateTopPadding(), end =  0.dp, bottom = innerPadding.calculateBottomPadding()),
                verticalArrangement = Arrangement.spacedBy(15.dp),
                horizontalArrangement = Arrangement.spacedBy(15.dp),
            ) {
                // With a null topic the grid shows posts only, below the top bar and without the
                // -40dp card offset.
                if (topic != null) {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        TopicHeader(topic = topic)
                    }
                }

                // Keys come from post.id, so two posts sharing an id make the grid throw. The
                // index counts posts only, not the header. The header spans a full line, so post 0
                // always starts a row and even indices fall in the left column.
                itemsIndexed(items = posts, key = { _, post -> post.id }) { index, post: FeedPostItem ->
                    val alignmentModifier = if (index % 2 == 0) {
                        // Left-column cards get their 15dp inset on the outer (start) edge. The
                        // 15dp gap between the columns comes from horizontalArrangement.
                        Modifier.padding(start = 15.dp)
                    } else {
                        Modifier.padding(end = 15.dp)
                    }

                    // The offset moves only where the card is drawn, not its slot. With a topic,
                    // every row shifts by the same 40dp, so the 15dp row spacing is kept. The first row
                    // overlaps the bottom 40dp of the header, and 40dp of empty slot remains below
                    // the last row.
                    FeedPostCard(
                        post = post,
                        onIntent = { intent ->
                            if (intent is FeedIntent.PostClicked) onPostClick(intent.postId)
                        },
                        modifier = Modifier
                            .offset(y = if (topic != null) (-40).dp else 0.dp) // Shifts each card up by 40dp under a header
                            .then(alignmentModifier)
                    )
                }
            }
        }
    }
}

/**
 * Topic header: dimmed cover image behind the topic name, description and AI curation label.
 */
@Composable
private fun TopicHeader(topic: TopicDetailUi) {
    // The cover image is drawn at 20% opacity over this opaque blue, so the blue tints the image
    // and keeps the white text readable.
    Box(modifier = Modifier.fillMaxWidth().background(Color(0xFF2C4BA0))) {
        NetworkImage(
            topic.imageUrl,
            null,
            ContentScale.Crop,
            Modifier.matchParentSize().alpha(0.2f)
        )

        // The 100dp top padding keeps the topic name clear of the top bar that overlays the
        // header.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, top = 100.dp) // 15dp Left, 15dp Right
        ) {
            Text(
                text = topic.name,
                style = MaterialTheme.typography.headlineLarge.copy(
                    color = FutureWhite,
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 25.sp
                )
            )

            Spacer(Modifier.height(15.dp))

            // Description aligned with start, not justified/centered
            ExpandableTopicDescription(
                text = topic.description,
                modifier = Modifier.padding(bottom = 20.dp)
            )

            // End-aligned AI curation label
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 40.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(id = R.string.topic_ai_curated_content),
                    style = MaterialTheme.typography.labelSmall.copy(color = FutureWhite),
                )

            }
        }


    }
}

@Composable
private fun ExpandableTopicDescription(
    text: String,
    modifier: Modifier = Modifier
) {
    Text(
        text = text,
        modifier = modifier,
        color = FutureWhite,
        style = MaterialTheme.typography.bodyMedium
    )
}

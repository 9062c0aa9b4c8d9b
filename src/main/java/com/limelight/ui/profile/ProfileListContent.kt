/*
 * Fills a lazy list with the profile page in a fixed order: a header, the member center, the tab
 * row, then either one empty-state item or the selected tab's games two per row. The tab row
 * writes the chosen tab into currentTab, and invoke reads currentTab.value while building, so a
 * tab change shows the other game list on the next rebuild. The header gets the shared
 * actionDialog state and the strings for the invite and group dialogs.
 */
package com.limelight.ui.profile

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.android.xcompute.synos.core.model.profile.UserProfile
import com.android.xcompute.synos.feature.profile.ProfileTab
import com.android.xcompute.synos.feature.profile.components.ProfileTabRow

/** Builds the scrollable profile page: header, member center, tab row and the game rows of the selected tab. */
internal class ProfileListContent(
    private val state: ProfileState,
    private val headerHeightPx: MutableFloatState,
    private val synosUser: UserProfile,
    private val onTopUpClick: () -> Unit,
    private val onSavesClick: () -> Unit,
    private val context: Context,
    private val inviteDialogTitle: String,
    private val noSharingAppMessage: String,
    private val actionDialog: MutableState<ProfileActionDialog?>,
    private val qGroupDialogTitle: String,
    private val qGroupUnavailableMessage: String,
    private val onMemberCenterClick: () -> Unit,
    private val currentTab: MutableState<ProfileTab>,
    private val onGameClick: (Long) -> Unit,
) : (LazyListScope) -> Unit {
    /**
     * Items are added in call order, so the header is first and the game rows come last.
     */
    override fun invoke(scope: LazyListScope) = with(scope) {
        item {
            ProfileHeaderItem(
                headerHeightPx = headerHeightPx,
                synosUser = synosUser,
                onTopUpClick = onTopUpClick,
                onSavesClick = onSavesClick,
                activity = context,
                state = state,
                shareProfileInviteToFriend = inviteDialogTitle,
                openSharingPlatformUnavailable = noSharingAppMessage,
                onActionDialogStateChange = actionDialog,
                synosTvGroup = qGroupDialogTitle,
                qqGroupOpenFailedTip = qGroupUnavailableMessage,
            )
        }
        item {
            SynosMemberCenterItem(onMemberCenterClick, state)
        }
        item {
            // remember keeps one ProfileTabSelection for this item across recompositions rather
            // than a new callback each time.
            ProfileTabRow(
                currentTab = currentTab.value,
                onTabSelected = remember { ProfileTabSelection(currentTab) },
            )
        }
        // Both branches cast state to ProfileState.Content, so this builder expects content state;
        // any other ProfileState throws here.
        val games = when (currentTab.value) {
            ProfileTab.Liked -> (state as ProfileState.Content).likedGames
            ProfileTab.RecentlyPlayed -> (state as ProfileState.Content).recentGames
        }
        if (games.isEmpty()) {
            // The key carries the tab name, so each tab gets its own empty item, e.g.
            // "profile_empty_Liked".
            item(
                key = "profile_empty_${currentTab.value.name}",
            ) {
                SynosProfileGamesEmptyState(
                    tab = currentTab.value,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 72.dp, bottom = 120.dp),
                )
            }
        } else {
            // Pairs games for two-column rows; an odd count leaves a last row of one, e.g. five
            // games give rows of 2, 2 and 1.
            val rows = games.chunked(2)
            // Each row key joins its game ids with underscores, so ids 5 and 9 give "5_9" and a
            // lone 12 gives "12".
            items(
                count = rows.size,
                key = { index -> rows[index].joinToString("_") { it.id.toString() } },
            ) { index ->
                SynosProfileGameRow(
                    games = rows[index],
                    showLikeCount = currentTab.value == ProfileTab.Liked,
                    onGameClick = onGameClick,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                )
            }
            // Zero-height trailing item, added only when there are games.
            item(key = "profile_games_bottom_spacing") {
                Spacer(modifier = Modifier.height(0.dp))
            }
        }
    }
}

/*
 * Shows the profile header as a lazy-list item and writes its measured pixel height into the
 * caller's headerHeightPx state after each size change, so the caller can read it. Invite and
 * group taps go to shareProfileInvite and openQGroup. Their trailing lambdas set
 * onActionDialogStateChange to a warning dialog built from strings the caller passes in.
 */
package com.limelight.ui.profile

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialogContract
import com.android.xcompute.synos.core.model.profile.UserProfile
import com.android.xcompute.synos.feature.profile.components.ProfileHeader

@Composable
internal fun LazyItemScope.ProfileHeaderItem(
    synosUser: UserProfile,
    onTopUpClick: () -> Unit,
    onSavesClick: () -> Unit,
    activity: Context,
    state: ProfileState,
    shareProfileInviteToFriend: String,
    openSharingPlatformUnavailable: String,
    onActionDialogStateChange: MutableState<ProfileActionDialog?>,
    synosTvGroup: String,
    qqGroupOpenFailedTip: String,
    headerHeightPx: MutableFloatState
) {
    Box(
        // Records the measured header height in pixels.
        modifier = Modifier.onSizeChanged { size ->
            headerHeightPx.floatValue = size.height.toFloat()
        },
        contentAlignment = Alignment.TopStart
    ) {
        // The invite handler casts state to ProfileState.Content only when tapped, so a tap while
        // state is any other subtype throws ClassCastException.
        ProfileHeader(
            user = synosUser,
            onTokenClick = onTopUpClick,
            onGameSavesClick = onSavesClick,
            onInviteClick = {
                shareProfileInvite(activity, (state as ProfileState.Content).profile.nickname) {
                    // Assigning a new dialog here replaces any dialog already pending in that
                    // state.
                    onActionDialogStateChange.value = ProfileActionDialog(
                        title = shareProfileInviteToFriend,
                        message = openSharingPlatformUnavailable,
                        iconType = CommonDialogContract.IconType.Warning
                    )
                }
            },
            onQGroupClick = {
                openQGroup(activity) {
                    // This runs only if openQGroup invokes its lambda, and it copies the group
                    // number before raising the warning dialog.
                    copyQGroupNumber(activity)
                    onActionDialogStateChange.value = ProfileActionDialog(
                        title = synosTvGroup,
                        message = qqGroupOpenFailedTip,
                        iconType = CommonDialogContract.IconType.Warning
                    )
                }
            },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

package com.limelight.ui.profile

import androidx.compose.runtime.MutableState
import com.android.xcompute.synos.feature.profile.ProfileTab

/**
 * Stores the tab picked in the profile tab row.
 */
internal class ProfileTabSelection(
    private val currentTab: MutableState<ProfileTab>,
) : (ProfileTab) -> Unit {
    override fun invoke(tab: ProfileTab) {
        // ProfileListContent reads this state to pick the game list, so writing it switches the
        // rows shown.
        currentTab.value = tab
    }
}

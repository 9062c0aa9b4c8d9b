/*
 * Callback that writes each selected ProfileTab into a shared MutableState, so composables reading
 * that state recompose.
 */
package com.limelight.ui.profile

import androidx.compose.runtime.MutableState
import com.android.xcompute.synos.feature.profile.ProfileTab

internal class ProfileTabSelectedAction(
    private val currentTab: MutableState<ProfileTab>
) : (ProfileTab) -> Unit {
    override fun invoke(tab: ProfileTab) {
        currentTab.value = tab
    }
}

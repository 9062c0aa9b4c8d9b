/*
 * Revalidates a default input profile choice, explicit or preferred, against the current profile
 * list.
 */
package com.limelight.ui.hud

import com.android.xcompute.synos.core.model.input.ManagedInputProfile

data class ManagedInputDefaultSelection(
    val profileId: String?,
    val isExplicit: Boolean
) {
    fun refresh(
        profiles: List<ManagedInputProfile>,
        preferredProfileId: String?
    ): ManagedInputDefaultSelection {
        val target = if (isExplicit) profileId else preferredProfileId
        val matchingProfileId = target?.takeIf { id -> profiles.any { profile -> profile.id == id } }
        return copy(
            profileId = matchingProfileId,
            isExplicit = isExplicit && (target == null || matchingProfileId != null)
        )
    }
}

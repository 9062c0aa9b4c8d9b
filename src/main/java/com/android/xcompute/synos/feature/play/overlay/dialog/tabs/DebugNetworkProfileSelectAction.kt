/*
 * Click action bound to one debug network profile at construction; each invocation passes that
 * same profile to the selection callback.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.tabs

import com.android.xcompute.synos.core.domain.debug.DebugNetworkProfile

internal class DebugNetworkProfileSelectAction(
    private val onSelectDebugNetworkProfile: (DebugNetworkProfile) -> Unit,
    private val profile: DebugNetworkProfile,
) : () -> Unit {
    override fun invoke() {
        onSelectDebugNetworkProfile(profile)
    }
}

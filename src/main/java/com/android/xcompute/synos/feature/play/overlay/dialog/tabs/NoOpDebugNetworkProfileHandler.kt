/*
 * Debug network profile handler that ignores every profile, for places where a selection must have
 * no effect.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.tabs

import com.android.xcompute.synos.core.domain.debug.DebugNetworkProfile

internal object NoOpDebugNetworkProfileHandler : (DebugNetworkProfile) -> Unit {
    override fun invoke(profile: DebugNetworkProfile) = Unit
}

/*
 * Click action that forwards the item's profile id to onEditCustom and does nothing when the id is
 * null.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.tabs

internal class CustomEditAction(
    private val item: ControlSchemeMenuItem,
    private val onEditCustom: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        item.profileId?.let { profileId ->
            onEditCustom(profileId)
        }
    }
}

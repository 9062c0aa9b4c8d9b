/*
 * Click action that passes the item's profile id to onSelectManagedDefault and does nothing for
 * items whose id is null.
 */
package com.android.xcompute.synos.feature.play.overlay.dialog.tabs

internal class ManagedDefaultSelectAction(
    private val item: ControlSchemeMenuItem,
    private val onSelectManagedDefault: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        item.profileId?.let { profileId ->
            onSelectManagedDefault(profileId)
        }
    }
}

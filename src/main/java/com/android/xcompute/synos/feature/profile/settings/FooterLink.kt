/*
 * Pairs a footer link's title resource with the action run on tap.
 */
package com.android.xcompute.synos.feature.profile.settings

data class FooterLink(
    private val id: String,
    val titleResId: Int,
    val onClick: () -> Unit,
)

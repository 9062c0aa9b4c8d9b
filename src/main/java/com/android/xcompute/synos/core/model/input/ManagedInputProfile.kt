/*
 * Identifies a named input profile by its id and control family.
 */
package com.android.xcompute.synos.core.model.input

data class ManagedInputProfile(
    val id: String,
    val family: InputControlFamily,
    val displayName: String,
)

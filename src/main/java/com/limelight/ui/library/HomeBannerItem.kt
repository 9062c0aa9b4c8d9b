/*
 * Describes one home banner; the private id still counts in data-class equality.
 */
package com.limelight.ui.library

data class HomeBannerItem(
    private val id: Long,
    val sort: Int,
    val title: String,
    val imageUrl: String,
    val target: String,
    val enabled: Boolean,
)

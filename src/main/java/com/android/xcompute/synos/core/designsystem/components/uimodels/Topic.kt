package com.android.xcompute.synos.core.designsystem.components.uimodels

/**
 * A topic a feed post is filed under; the card shows its name as a tag before the caption.
 */
data class Topic(
    val name: String,
)

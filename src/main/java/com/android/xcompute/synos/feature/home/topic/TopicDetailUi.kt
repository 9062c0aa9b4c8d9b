/*
 * Display data for one topic row: name, description and image URL.
 */
package com.android.xcompute.synos.feature.home.topic

data class TopicDetailUi(
    val name: String,
    val description: String,
    val imageUrl: String,
)

/*
 * Holds display data for one feed post; the avatar and media URLs may be null, relatedTopics may
 * contain null entries, and displayTime is already text.
 */
package com.android.xcompute.synos.core.designsystem.components.uimodels

data class FeedPostItem(
    val id: String,
    val authorName: String,
    val authorAvatarUrl: String?, // 作者头像
    val relatedTopics: List<Topic?>,
    val isMemberOnly: Boolean,
    val title: String,
    val content: String,
    val mediaUrl: String?, // 视频封面图或单图
    val isVideo: Boolean,
    val likeCount: Int,
    val commentCount: Int,
    val playCount: Int,
    val displayTime: String
)

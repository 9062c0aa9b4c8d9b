package com.android.xcompute.synos.core.designsystem.common

import androidx.compose.runtime.compositionLocalOf

data class VideoBounds(
    val start: Float = 0f,
    val top: Float = 0f,
    val width: Float = 0f,
    val height: Float = 0f,
    val screenWidth: Float = 0f,
    val screenHeight: Float = 0f
) {
    /**
     * 将屏幕或组件下真实物理坐标转换为相对于视频内部的比例坐标 (0.0 ~ 1.0)
     */
    fun transformToVideoCoordinates(screenX: Float, screenY: Float): Pair<Float, Float> {
        // Avoids dividing by a zero size; every point then maps to 0,0.
        if (width <= 0f || height <= 0f) return 0f to 0f
        
        // 1. 计算相对横坐标并限定在 0.0 ~ 1.0 之间（超出黑边的部分自动吸附到边界）
        val relativeX = (screenX - start) / width
        // E.g. start 100, width 200: x 200 gives 0.5; x 50 clamps to 0.
        val boundedX = relativeX.coerceIn(0f, 1f)

        // 2. 计算相对纵坐标并限定在 0.0 ~ 1.0 之间
        val relativeY = (screenY - top) / height
        val boundedY = relativeY.coerceIn(0f, 1f)

        return Pair(boundedX, boundedY)
    }
}

// The input layers' host provides the rect the video is drawn in; the empty default maps to 0,0.
val LocalVideoBounds = compositionLocalOf { VideoBounds() }

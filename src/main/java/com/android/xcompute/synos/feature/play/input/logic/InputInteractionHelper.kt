/*
 * Hit-tests a drop: the key's transform is scaled by widthPx and heightPx into pixels and compared
 * with the drag point.
 */
package com.android.xcompute.synos.feature.play.input.logic

import androidx.compose.ui.geometry.Offset

import com.android.xcompute.synos.core.model.input.VirtualKey

object InputInteractionHelper {

    /**
     * 检查拖动位置是否落在按键中心 density * 150 范围内，命中时回调 onDrop
     */
    fun checkRouletteDrop(
        draggedKey: VirtualKey,
        dragOffset: Offset?,
        widthPx: Float,
        heightPx: Float,
        density: Float,
        onDrop: (VirtualKey) -> Unit,
    ) {
        if (dragOffset == null) return
        val keyPosX = draggedKey.transform.x * widthPx
        val keyPosY = draggedKey.transform.y * heightPx
        val dist = (Offset(keyPosX, keyPosY) - dragOffset).getDistance()
        // The radius is density times 150 px, inclusive; at density 2, a drop 300 px away still
        // hits.
        if (dist <= density * 100f * 1.5f) {
            onDrop(draggedKey)
        }
    }
}

package com.android.xcompute.synos.feature.play.editor.model

/** Where a key dragged from a palette lands: on screen (as fractions 0..1), into the roulette, or nowhere. */
sealed interface DropResult {
    data class OnScreen(val x: Float, val y: Float) : DropResult
    data object IntoRoulette : DropResult
    data object Invalid : DropResult
}

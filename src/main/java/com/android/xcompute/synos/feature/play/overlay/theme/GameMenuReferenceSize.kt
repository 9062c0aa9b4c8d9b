package com.android.xcompute.synos.feature.play.overlay.theme

/**
 * The reference drawing area the menu's dimensions are authored against.
 *
 * At runtime the menu is scaled to the actual drawing area relative to this
 * reference.
 */
data class GameMenuReferenceSize(
    val width: Float = 2700f,
    val height: Float = 1500f,
)

package com.android.xcompute.synos.core.model.input

/**
 * Sealed interface representing all possible styles for a virtual key.
 */
sealed interface KeyStyle {
    /**
     * A common contract for any style that has geometric properties like shape and rotation.
     */
    sealed interface Shaped : KeyStyle {
        /**
         * Both styles here implement Shaped, so shape and rotation can be read after a single
         * Shaped check.
         */
        val shape: ShapeType
        /**
         * Defaults to 0f in both styles, so an unset style is unrotated.
         */
        val rotation: Float
    }

    /**
     * A style that displays text as a button.
     */
    data class TextButton(
        val label: String = "",
        val textSize: Int = 16,
        override val shape: ShapeType = ShapeType.Circle,
        override val rotation: Float = 0f,
    ) : Shaped

    /**
     * A style that displays an icon as a button, optionally on a background.
     */
    data class IconButton(
        val icon: NativeIcon,
        override val shape: ShapeType = ShapeType.Circle,
        override val rotation: Float = 0f,
        val showBackground: Boolean = true,
    ) : Shaped
}

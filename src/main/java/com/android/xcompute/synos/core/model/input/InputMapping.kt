package com.android.xcompute.synos.core.model.input

/**
 * Being sealed, every mapping kind is declared here, so a when over InputMapping can be exhaustive
 * without an else branch.
 */
sealed interface InputMapping {

    /**
     * Same fields as Directional, but data class equality checks the type, so they never compare
     * equal.
     */
    data class Dpad(val up: Int, val left: Int, val down: Int, val right: Int) : InputMapping

    data class Keyboard(val keyCode: Int) : InputMapping

    /**
     * Maps a single button to a specific mouse button.
     *
     * @property buttonId Target button ID
     */
    data class Mouse(val buttonId: Int) : InputMapping

    data class Scroll(val delta : Int) : InputMapping

    /**
     * Maps an analog stick.
     *
     * @property isLeft Whether this stick is the left stick
     */
    data class AnalogJoystick(val isLeft: Boolean) : InputMapping

    /**
     * List equality is order-sensitive, so the same triggers reordered make an unequal Combo.
     */
    data class Combo(val triggers: List<InputMapping>) : InputMapping

    /**
     * Maps a set of buttons to directional key presses.
     *
     * @property up Target key for Up direction
     * @property left Target key for Left direction
     * @property down Target key for Down direction
     * @property right Target key for Right direction
     */
    data class Directional(val up: Int, val left: Int, val down: Int, val right: Int) : InputMapping

    data class Roulette(val items: List<KeyBlueprint>) : InputMapping
}

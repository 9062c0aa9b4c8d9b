/*
 * Picks the singleton strategy object that draws a given input mapping, so callers can render any
 * virtual key without branching on its mapping type themselves.
 */
package com.android.xcompute.synos.feature.play.input.ui.registry

import com.android.xcompute.synos.core.model.input.InputMapping
import com.android.xcompute.synos.feature.play.input.ui.widgets.AnalogJoystickStrategy
import com.android.xcompute.synos.feature.play.input.ui.widgets.ButtonWidget
import com.android.xcompute.synos.feature.play.input.ui.widgets.DirectionalJoystickStrategy
import com.android.xcompute.synos.feature.play.input.ui.widgets.DpadStrategy
import com.android.xcompute.synos.feature.play.input.ui.widgets.RouletteWidget

/**
 * Registry that maps an input mapping to the strategy object that renders it.
 */
object WidgetRegistry {
    fun getStrategy(mapping: InputMapping): InputWidgetStrategy {
        // Keyboard, Mouse and Combo name ButtonWidget explicitly, and the else branch sends every
        // other unlisted mapping variant there too, so no mapping is left without a renderer.
        return when (mapping) {
            is InputMapping.Directional -> DirectionalJoystickStrategy
            is InputMapping.AnalogJoystick -> AnalogJoystickStrategy
            is InputMapping.Dpad -> DpadStrategy
            is InputMapping.Roulette -> RouletteWidget
            is InputMapping.Keyboard,
            is InputMapping.Mouse,
            is InputMapping.Combo -> ButtonWidget
            else -> ButtonWidget
        }
    }
}

/*
 * Tells whether a key's mapping is a keyboard or mouse mapping; any other mapping kind returns
 * false.
 */
package com.android.xcompute.synos.feature.play.editor.ui.dialog

import com.android.xcompute.synos.core.model.input.InputMapping
import com.android.xcompute.synos.core.model.input.VirtualKey

fun VirtualKey.supportsToggleHold(): Boolean =
    mapping is InputMapping.Keyboard || mapping is InputMapping.Mouse

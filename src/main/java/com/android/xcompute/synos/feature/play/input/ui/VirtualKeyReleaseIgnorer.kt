/*
 * Callback that takes a VirtualKey release and discards it, so nothing is sent.
 */
package com.android.xcompute.synos.feature.play.input.ui

import com.android.xcompute.synos.core.model.input.VirtualKey

private object VirtualKeyReleaseIgnorer : (VirtualKey) -> Unit {
    override fun invoke(key: VirtualKey) = Unit
}

/*
 * Extends a node comparator so that when the primary comparison ties, selectable nodes are placed
 * ahead of non-selectable ones.
 */
package com.limelight.ui.library

import com.limelight.backend.CentralControlClient

import kotlin.comparisons.compareValues

// Ties are broken by putting selectable nodes first.
internal fun Comparator<CentralControlClient.NodeInfo>.thenBySelectableDescending(): Comparator<CentralControlClient.NodeInfo> {
    return Comparator { left, right ->
        val primary = this.compare(left, right)
        if (primary != 0) {
            primary
        } else {
            // The arguments are swapped to reverse the order: with left true and right false this
            // is compareValues(false, true), which is negative, so left sorts first.
            compareValues(right.isSelectable, left.isSelectable)
        }
    }
}

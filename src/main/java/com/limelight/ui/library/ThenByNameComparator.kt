/*
 * Extends a node comparator so that when the primary comparison ties, node names decide the order.
 */
package com.limelight.ui.library

import com.limelight.backend.CentralControlClient

import kotlin.comparisons.compareValues

// Ties are broken by node name (null-safe).
internal fun Comparator<CentralControlClient.NodeInfo>.thenByName(): Comparator<CentralControlClient.NodeInfo> {
    return Comparator { left, right ->
        val primary = this.compare(left, right)
        if (primary != 0) {
            primary
        } else {
            // compareValues orders a null name before any non-null one, so null versus "a" gives a
            // negative result.
            compareValues(left.name, right.name)
        }
    }
}

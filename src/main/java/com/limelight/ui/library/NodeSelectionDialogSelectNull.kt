/*
 * A click handler that reports a choice of no node by passing null to the callback.
 */
package com.limelight.ui.library

class NodeSelectionDialogSelectNull(
        private val onNodeSelected: (code: String?) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        onNodeSelected.invoke(null)
    }
}

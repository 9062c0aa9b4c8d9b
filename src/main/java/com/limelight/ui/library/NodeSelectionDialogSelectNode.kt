/*
 * A click handler bound to one node that passes that node's code to the selection callback when
 * invoked.
 */
package com.limelight.ui.library

import com.limelight.backend.CentralControlClient

class NodeSelectionDialogSelectNode(
        private val onNodeSelected: (code: String?) -> Unit,
        private val node: CentralControlClient.NodeInfo,
) : Function0<Unit> {
    override fun invoke() {
        onNodeSelected.invoke(node.code)
    }
}

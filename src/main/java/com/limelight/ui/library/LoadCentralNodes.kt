/*
 * Fetches the node list by constructing a new CentralControlClient on every invoke, keeping no
 * client between calls.
 */
package com.limelight.ui.library

import com.limelight.backend.CentralControlClient

internal class LoadCentralNodes : () -> List<CentralControlClient.NodeInfo> {
    override fun invoke(): List<CentralControlClient.NodeInfo> {
        return CentralControlClient().getNodes()
    }
}

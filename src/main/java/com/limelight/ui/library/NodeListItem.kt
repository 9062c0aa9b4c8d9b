/*
 * The node list uses the control client's node records directly as its items.
 */
package com.limelight.ui.library

import com.limelight.backend.CentralControlClient

typealias NodeListItem = CentralControlClient.NodeInfo

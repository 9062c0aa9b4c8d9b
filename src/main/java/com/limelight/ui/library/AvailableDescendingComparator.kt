package com.limelight.ui.library

import com.limelight.backend.CentralControlClient

// Available nodes first.
internal val nodeDisplaySort = compareByDescending<CentralControlClient.NodeInfo> { it.isAvailable }

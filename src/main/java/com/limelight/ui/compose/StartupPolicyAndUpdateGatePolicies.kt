/*
 * Pairs a freshly created client's version policy with its youth-mode policy.
 */
package com.limelight.ui.compose

import com.limelight.backend.CentralControlClient

internal fun startupPolicies() =
    CentralControlClient().let { client ->
        client.getClientVersionPolicy(1001000, "official") to client.youthModePolicy
    }

/*
 * Runs StartupNetworkProbe.ensureFreshResult against the session rule's backend with no user
 * signed in, and checks that the result names the requested node, received all six echoes and
 * counts as usable.
 */
package com.android.xcompute.synos.core.platform.network

import com.limelight.testing.StandInSession
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupNetworkProbeEchoTest {
    @get:Rule
    val session = StandInSession(user = null)

    @Test
    fun probeGetsEveryEchoFromTheRequestedNode() {
        val result = runBlocking { StartupNetworkProbe.ensureFreshResult("local-b") }
        assertEquals("local-b", result.nodeCode)
        // With all six echoes back there is no loss, well inside the admission limit.
        assertEquals(6, result.receiveCount)
        assertTrue(result.isUsable())
    }
}

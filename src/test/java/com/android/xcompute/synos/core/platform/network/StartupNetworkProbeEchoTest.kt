package com.android.xcompute.synos.core.platform.network

import com.limelight.backend.CentralControlClient
import com.limelight.stub.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupNetworkProbeEchoTest {
    @Test
    fun probeGetsEveryEchoFromTheRequestedNode() {
        BackendStandIn.start().use { backend ->
            CentralControlClient.setBaseUrl(backend.baseUrl())
            val result = runBlocking { StartupNetworkProbe.ensureFreshResult("local-b") }
            assertEquals("local-b", result.nodeCode)
            assertEquals(6, result.receiveCount)
            assertTrue(result.isUsable())
        }
    }
}

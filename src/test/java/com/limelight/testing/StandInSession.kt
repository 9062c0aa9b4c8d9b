package com.limelight.testing

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client
import com.limelight.stub.BackendStandIn
import org.json.JSONObject
import org.junit.rules.ExternalResource

/**
 * The backend stand-in for one test, the clients pointed at it and [user] signed in (no one when
 * null). The clients keep their token and UI language in static fields, which outlive a test, so
 * both are cleared on either side of it.
 */
class StandInSession @JvmOverloads constructor(
    private val user: String? = "demo",
    private val uiLanguageTag: String? = null,
) : ExternalResource() {
    lateinit var backend: BackendStandIn
        private set

    override fun before() {
        CentralControlClient.setUiLanguageTag(uiLanguageTag)
        restart(BackendStandIn.loadSeed())
    }

    /** Puts a stand-in seeded with [seed] in place of the running one and signs [user] in again. */
    fun restart(seed: JSONObject) {
        if (::backend.isInitialized) backend.close()
        CentralControlClient.clearAccessToken()
        CloudGameV1Client.clearAccessTokenOverride()
        backend = BackendStandIn.start(0, seed)
        CentralControlClient.setBaseUrl(backend.baseUrl())
        CloudGameV1Client.setBaseUrl(backend.baseUrl())
        user?.let(::signIn)
    }

    /** Signs in a seeded user, whose password is the name with "-pass". */
    fun signIn(user: String): String = CentralControlClient().login(user, "$user-pass", null).accessToken

    override fun after() {
        backend.close()
        CentralControlClient.clearAccessToken()
        CloudGameV1Client.clearAccessTokenOverride()
        CentralControlClient.setUiLanguageTag(null)
    }
}

/** Waits until [text] shows, long enough for a loaded machine, and gives its first node. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false): SemanticsNodeInteraction {
    waitUntil(30_000) { onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodes(hasText(text, substring), useUnmergedTree = true).onFirst()
}

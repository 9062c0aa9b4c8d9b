package com.limelight.ui.profile

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.core.app.ApplicationProvider
import com.limelight.R
import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client
import com.limelight.stub.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileRouteTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private lateinit var backend: BackendStandIn
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() {
        backend = BackendStandIn.start()
        CentralControlClient.setBaseUrl(backend.baseUrl())
        CloudGameV1Client.setBaseUrl(backend.baseUrl())
        CloudGameV1Client.clearAccessTokenOverride()
        val token = CentralControlClient().login("demo", "demo-pass", null).accessToken
        context.getSharedPreferences("central_control_auth", Context.MODE_PRIVATE).edit().putString("access_token", token).commit()
        context.getSharedPreferences("synos_home_cache", Context.MODE_PRIVATE).edit()
            .putString("access_token", token).putString("recent_game_ids", "102").commit()
    }

    @After
    fun stopBackend() {
        backend.close()
        // The clients keep the token in static fields, which outlive this test.
        CentralControlClient.clearAccessToken()
    }

    @Test
    fun showsTheSignedInPlayerAndOpensALikedGame() {
        val liked = CloudGameV1Client().likedFeed.first()
        val opened = mutableListOf<Long>()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            ProfileRoute(onBack = {}, onSavesClick = {}, onTopUpClick = {}, onMemberCenterClick = {}, onGameClick = { opened += it })
        }
        composeRule.waitUntil(30_000) {
            composeRule.onAllNodesWithText("Demo Player").fetchSemanticsNodes().isNotEmpty()
        }
        // Header, member centre, tab row, then the liked games two to a row.
        composeRule.onNode(hasScrollToIndexAction()).performScrollToIndex(3)

        composeRule.onNodeWithText(liked.gameName).performClick()

        assertEquals(listOf(liked.gameId), opened)
    }

    @Test
    fun aboutOffersTheUpdateTheBackendPolicyNames() {
        backend.close()
        val seed = BackendStandIn.loadSeed()
        seed.getJSONObject("client_version").put("latest_version_code", 1002000).put("latest_version_name", "1.2.0")
        backend = BackendStandIn.start(0, seed)
        CentralControlClient.setBaseUrl(backend.baseUrl())
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { AboutRoute(onBack = {}, onOpenStoreUpdate = {}) }

        composeRule.onNodeWithText(context.getString(R.string.about_check_update)).performClick()

        composeRule.waitUntil(30_000) {
            composeRule.onAllNodesWithText("Update available").fetchSemanticsNodes().isNotEmpty()
        }
    }
}

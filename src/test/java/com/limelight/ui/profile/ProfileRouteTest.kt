/*
 * Robolectric tests of the profile and about screens against BackendStandIn, with the demo user
 * signed in by StandInSession. One test opens a liked game from the profile and checks that its id
 * reaches onGameClick. The other seeds a newer client version and checks that the about page
 * offers an update.
 */
package com.limelight.ui.profile

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.core.app.ApplicationProvider
import com.limelight.R
import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client
import com.limelight.stub.BackendStandIn
import com.limelight.testing.StandInSession
import com.limelight.testing.waitForText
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

    @get:Rule
    val session = StandInSession()

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * The session rule's before() runs ahead of this method, so getAccessToken already returns the
     * signed-in token. The token is copied into "central_control_auth" and "synos_home_cache"; the
     * latter also gets one recent game id.
     */
    @Before
    fun storeTheToken() {
        val token = CentralControlClient.getAccessToken()
        context.getSharedPreferences("central_control_auth", Context.MODE_PRIVATE).edit().putString("access_token", token).commit()
        context.getSharedPreferences("synos_home_cache", Context.MODE_PRIVATE).edit()
            .putString("access_token", token).putString("recent_game_ids", "102").commit()
    }

    @Test
    fun showsTheSignedInPlayerAndOpensALikedGame() {
        // The first liked game, read from the backend through the client, is the one the test
        // clicks.
        val liked = CloudGameV1Client().likedFeed.first()
        val opened = mutableListOf<Long>()
        // Only onGameClick records anything; the other callbacks do nothing.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            ProfileRoute(onBack = {}, onSavesClick = {}, onTopUpClick = {}, onMemberCenterClick = {}, onGameClick = { opened += it })
        }
        composeRule.waitForText("Demo Player")
        // Header, member centre, tab row, then the liked games two to a row.
        composeRule.onNode(hasScrollToIndexAction()).performScrollToIndex(3)

        composeRule.onNodeWithText(liked.gameName).performClick()

        assertEquals(listOf(liked.gameId), opened)
    }

    @Test
    fun aboutOffersTheUpdateTheBackendPolicyNames() {
        val seed = BackendStandIn.loadSeed()
        // Sets the seed's latest version to 1002000 / "1.2.0". restart then runs the backend on
        // that seed and signs the user in again.
        seed.getJSONObject("client_version").put("latest_version_code", 1002000).put("latest_version_name", "1.2.0")
        session.restart(seed)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { AboutRoute(onBack = {}, onOpenStoreUpdate = {}) }

        composeRule.onNodeWithText(context.getString(R.string.about_check_update)).performClick()

        composeRule.waitForText("Update available")
    }
}

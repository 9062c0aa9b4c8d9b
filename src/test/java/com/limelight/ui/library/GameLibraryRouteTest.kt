package com.limelight.ui.library

import android.Manifest
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.android.xcompute.synos.core.platform.network.StartupNetworkProbe
import com.limelight.R
import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client
import com.limelight.stub.BackendStandIn
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class GameLibraryRouteTest {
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
        CentralControlClient().login("demo", "demo-pass", null)
    }

    @After
    fun stopBackend() {
        activities.forEach { it.pause().stop().destroy() }
        backend.close()
        CentralControlClient.clearAccessToken()
        CloudGameV1Client.clearAccessTokenOverride()
    }

    private var authExpired = false
    private var hostQueueState: QueueDialogState? = null

    private val activities = mutableListOf<ActivityController<ComponentActivity>>()

    private fun showRoute(): ComponentActivity {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { activities += it }.get()
        activity.setContent {
            GameLibraryRoute(
                onAuthExpired = { authExpired = true },
                requestLaunchAuthorization = { launch -> launch(); true },
                activeQueueDialogState = hostQueueState,
                onQueueDialogStateChange = { hostQueueState = it },
                suppressQueueExpiredNoticeForTicketId = mutableStateOf(null),
            )
        }
        return activity
    }

    private fun restartBackend(seed: JSONObject) {
        backend.close()
        backend = BackendStandIn.start(0, seed)
        CentralControlClient.setBaseUrl(backend.baseUrl())
        CloudGameV1Client.setBaseUrl(backend.baseUrl())
        CentralControlClient().login("demo", "demo-pass", null)
    }

    private fun openStarHarborAndLaunch() {
        composeRule.waitUntilAtLeastOneExists(hasText(context.getString(R.string.feed_tab_top_100)), 10_000)
        composeRule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Star Harbor season two is live"))
        composeRule.onAllNodes(hasText("Star Harbor season two is live")).onFirst().performClick()
        val launch = context.getString(R.string.cloud_game_launch_cloud_desktop)
        composeRule.waitUntilAtLeastOneExists(hasText(launch), 10_000)
        composeRule.onNode(hasText(launch)).performClick()
    }

    @Test
    fun aReadyTicketStartsTheStreamingActivityWithTheGame() {
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = showRoute()
        openStarHarborAndLaunch()
        composeRule.waitUntil(15_000) { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.limelight.Game", started.component?.className)
        assertEquals(101L, started.getLongExtra("CloudGameId", 0))
        assertEquals("Star Harbor", started.getStringExtra("CloudGameName"))
    }

    @Test
    fun theNotificationPromptComesFirstAndNotNowStillJoins() {
        val activity = showRoute()
        openStarHarborAndLaunch()
        val later = context.getString(R.string.notification_permission_later)
        composeRule.waitUntilAtLeastOneExists(hasText(later), 10_000)
        composeRule.onNode(hasText(later)).performClick()
        composeRule.waitUntil(15_000) { shadowOf(activity).peekNextStartedActivity() != null }
    }

    @Test
    fun aBusyServerHandsTheQueueToTheHost() {
        val seed = BackendStandIn.loadSeed().put("nodes", JSONArray())
        restartBackend(seed)
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        showRoute()
        openStarHarborAndLaunch()
        composeRule.waitUntil(15_000) { hostQueueState != null }
        assertTrue(hostQueueState!!.isQueueing)
    }

    @Test
    fun aPoorNetworkGivesBackTheReadySlotAndShowsItsDialog() {
        val seed = BackendStandIn.loadSeed()
        // Nodes without a host leave the probe nothing to measure, which fails it.
        val nodes = seed.getJSONArray("nodes")
        for (i in 0 until nodes.length()) nodes.getJSONObject(i).put("moonlight_host", "")
        restartBackend(seed)
        // A pass measured by an earlier test in this JVM would otherwise be reused.
        StartupNetworkProbe.latestResult = null
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = showRoute()
        openStarHarborAndLaunch()
        composeRule.waitUntilAtLeastOneExists(hasText(context.getString(R.string.cloud_game_network_poor_title)), 15_000)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("idle", CloudGameV1Client().queueStatus.status)
    }

    @Test
    fun anEmptyBalanceShowsTheInsufficientBalanceDialog() {
        CentralControlClient().login("mira", "mira-pass", null)
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        showRoute()
        openStarHarborAndLaunch()
        composeRule.waitUntilAtLeastOneExists(hasText(context.getString(R.string.cloud_game_insufficient_balance_title)), 15_000)
    }

    @Test
    fun anExpiredTokenIsHandedToTheHost() {
        val token = CentralControlClient().login("demo", "demo-pass", null).accessToken
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        showRoute()
        composeRule.waitUntilAtLeastOneExists(hasText(context.getString(R.string.feed_tab_top_100)), 10_000)
        backend.expireToken(token)
        openStarHarborAndLaunch()
        composeRule.waitUntil(15_000) { authExpired }
    }

    @Test
    fun homeShowsTheFeedAndAPostOpensItsDetailWithComments() {
        showRoute()
        composeRule.waitUntilAtLeastOneExists(hasText(context.getString(R.string.feed_tab_top_100)), 10_000)
        composeRule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Star Harbor season two is live"))
        composeRule.onAllNodes(hasText("Star Harbor season two is live")).onFirst().performClick()
        composeRule.waitUntilAtLeastOneExists(hasText("The co-op raid is great with four."), 10_000)
    }

    @Test
    fun aBannerForAGameOpensItsDetail() {
        showRoute()
        composeRule.waitUntilAtLeastOneExists(hasContentDescription("Star Harbor season two"), 10_000)
        composeRule.onAllNodes(hasContentDescription("Star Harbor season two")).onFirst().performClick()
        composeRule.waitUntilAtLeastOneExists(hasText("Docking still feels slow on a pad."), 10_000)
    }

    @Test
    fun theSearchKeepsTheMatchingGamesPosts() {
        showRoute()
        composeRule.waitUntilAtLeastOneExists(hasText("Iron Valley night tracks"), 10_000)
        composeRule.onNode(hasSetTextAction()).performTextInput("harbor")
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasText("Iron Valley night tracks")).fetchSemanticsNodes().isEmpty() }
        composeRule.onAllNodes(hasText("Star Harbor season two is live")).onFirst().assertExists()
    }

    @Test
    fun aCommentIsPostedAndShown() {
        showRoute()
        composeRule.waitUntilAtLeastOneExists(hasText(context.getString(R.string.feed_tab_top_100)), 10_000)
        composeRule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Star Harbor season two is live"))
        composeRule.onAllNodes(hasText("Star Harbor season two is live")).onFirst().performClick()
        composeRule.waitUntilAtLeastOneExists(hasText("Docking still feels slow on a pad."), 10_000)
        composeRule.onNode(hasSetTextAction()).performTextInput("Great update")
        composeRule.onNode(hasText(context.getString(R.string.cloud_game_feed_comment_send))).performClick()
        // The count moves on once the server has the comment; the typed draft alone does not.
        composeRule.waitUntilAtLeastOneExists(hasText(context.getString(R.string.cloud_game_feed_comments, 3)), 10_000)
        assertTrue(CloudGameV1Client().getFeedCommentsPage(9001, 0, 10).items.any { it.body == "Great update" })
    }

    @Test
    fun aTopicListsThePostsOfItsGames() {
        showRoute()
        composeRule.waitUntilAtLeastOneExists(hasText("#Fast and loud"), 10_000)
        composeRule.onNode(hasText("#Fast and loud")).performClick()
        composeRule.waitUntilAtLeastOneExists(hasText("Straight into the action."), 10_000)
        composeRule.onAllNodes(hasText("Iron Valley night tracks")).onFirst().assertExists()
    }

    @Test
    fun aChosenServerGoesWithTheLaunch() {
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = showRoute()
        composeRule.waitUntilAtLeastOneExists(hasText(context.getString(R.string.feed_tab_top_100)), 10_000)
        composeRule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Star Harbor season two is live"))
        composeRule.onAllNodes(hasText("Star Harbor season two is live")).onFirst().performClick()
        val chooseServer = context.getString(R.string.cloud_game_select_node)
        composeRule.waitUntilAtLeastOneExists(hasText(chooseServer), 10_000)
        composeRule.onNode(hasText(chooseServer)).performClick()
        composeRule.waitUntilAtLeastOneExists(hasText("Local B"), 10_000)
        composeRule.onNode(hasText("Local B")).performClick()
        composeRule.onNode(hasText(context.getString(R.string.cloud_game_launch_cloud_desktop))).performClick()
        composeRule.waitUntil(15_000) { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("local-b", shadowOf(activity).nextStartedActivity.getStringExtra("CloudGameNodeCode"))
    }

    @Test
    fun aBannerWithAWebTargetOpensTheBrowser() {
        val seed = BackendStandIn.loadSeed()
        seed.getJSONArray("banners").getJSONObject(0).put("target", "https://example.org/season-two")
        restartBackend(seed)
        val activity = showRoute()
        composeRule.waitUntilAtLeastOneExists(hasContentDescription("Star Harbor season two"), 10_000)
        composeRule.onAllNodes(hasContentDescription("Star Harbor season two")).onFirst().performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.org/season-two", started.dataString)
    }

    @Test
    fun scrollingToTheEndLoadsTheNextTop100Page() {
        val seed = BackendStandIn.loadSeed()
        for (i in 1..22) {
            seed.getJSONArray("games").put(
                JSONObject()
                    .put("id", 200 + i).put("game_code", "extra-$i").put("name", "Extra $i")
                    .put("enabled", true).put("ready", true).put("play_count", 1000 - i)
                    .put("feed_post", JSONObject().put("id", 9100 + i).put("title", "Extra post $i").put("published_at", "2026-11-01T10:00:00Z")),
            )
        }
        restartBackend(seed)
        showRoute()
        composeRule.waitUntilAtLeastOneExists(hasText("NO.1"), 10_000)
        // Iron Valley is 23rd by plays, so only the second page ranks it.
        composeRule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Iron Valley night tracks"))
        composeRule.waitUntilAtLeastOneExists(hasText("NO.23"), 10_000)
    }
}

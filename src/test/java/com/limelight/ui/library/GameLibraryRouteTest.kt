/*
 * Robolectric Compose tests of GameLibraryRoute against a backend run by the StandInSession rule.
 * Each test hosts the route in a fresh ComponentActivity and walks from the feed into a game's
 * detail and launch button. It checks the outcome in one of three ways: through the intent the
 * activity started, the host callbacks recorded in authExpired and hostQueueState, or state read
 * back through the backend clients. Tests that need other data edit the seed JSON and restart the
 * session before showing the route. Most launch tests grant notification permission first, so no
 * prompt sits between the click and the result.
 */
package com.limelight.ui.library

import android.Manifest
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.android.xcompute.synos.core.platform.network.StartupNetworkProbe
import com.limelight.R
import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client
import com.limelight.stub.BackendStandIn
import com.limelight.testing.StandInSession
import com.limelight.testing.waitForText
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The fixed screen size keeps list and dialog layouts the same between runs, and so also what
 * scrolling has to reach.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class GameLibraryRouteTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @get:Rule
    val session = StandInSession()

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Every activity created by showRoute is paused, stopped and destroyed in that order after
     * each test. This keeps one test's composition from running on into the next.
     */
    @After
    fun destroyActivities() {
        activities.forEach { it.pause().stop().destroy() }
    }

    /**
     * Set by the route's onAuthExpired callback; tests poll it with waitUntil.
     */
    private var authExpired = false
    /**
     * The route reports queue dialog changes through onQueueDialogStateChange, and tests poll this
     * field for them.
     */
    private var hostQueueState: QueueDialogState? = null

    private val activities = mutableListOf<ActivityController<ComponentActivity>>()

    /**
     * Builds and resumes an activity, records its controller for teardown, then composes the
     * route. requestLaunchAuthorization runs the launch at once and returns true, so no launch is
     * held back for authorization here.
     */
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

    /**
     * Granting POST_NOTIFICATIONS on the application shadow lets a launch skip the notification
     * prompt. The test that leaves this out sees the prompt instead.
     */
    private fun allowNotifications() {
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Waits for the top-100 tab so the feed has loaded. It then scrolls the first scrollable
     * container until the post is composed and clicks it to open the detail.
     */
    private fun openStarHarborPost() {
        composeRule.waitForText(context.getString(R.string.feed_tab_top_100))
        composeRule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Star Harbor season two is live"))
        composeRule.onAllNodes(hasText("Star Harbor season two is live")).onFirst().performClick()
    }

    private fun openStarHarborAndLaunch() {
        openStarHarborPost()
        composeRule.waitForText(context.getString(R.string.cloud_game_launch_cloud_desktop)).performClick()
    }

    @Test
    fun aReadyTicketStartsTheStreamingActivityWithTheGame() {
        allowNotifications()
        val activity = showRoute()
        openStarHarborAndLaunch()
        // peek leaves the intent in place, so nextStartedActivity below can still take it.
        composeRule.waitUntil(30_000) { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.limelight.Game", started.component?.className)
        assertEquals(101L, started.getLongExtra("CloudGameId", 0))
        assertEquals("Star Harbor", started.getStringExtra("CloudGameName"))
    }

    @Test
    fun theNotificationPromptComesFirstAndNotNowStillJoins() {
        val activity = showRoute()
        openStarHarborAndLaunch()
        // Without allowNotifications the launch shows the permission prompt first. Choosing the
        // later option must still go on to start the stream.
        composeRule.waitForText(context.getString(R.string.notification_permission_later)).performClick()
        composeRule.waitUntil(30_000) { shadowOf(activity).peekNextStartedActivity() != null }
    }

    @Test
    fun aBusyServerHandsTheQueueToTheHost() {
        // An empty nodes array leaves no server for the game, so the launch ends in a queue
        // instead of a stream.
        val seed = BackendStandIn.loadSeed().put("nodes", JSONArray())
        session.restart(seed)
        allowNotifications()
        showRoute()
        openStarHarborAndLaunch()
        // The queue is handed to the host through onQueueDialogStateChange, so the test waits on
        // hostQueueState rather than on anything the route shows.
        composeRule.waitUntil(30_000) { hostQueueState != null }
        assertTrue(hostQueueState!!.isQueueing)
    }

    @Test
    fun aPoorNetworkGivesBackTheReadySlotAndShowsItsDialog() {
        val seed = BackendStandIn.loadSeed()
        // Nodes without a host leave the probe nothing to measure, which fails it.
        val nodes = seed.getJSONArray("nodes")
        for (i in 0 until nodes.length()) nodes.getJSONObject(i).put("moonlight_host", "")
        session.restart(seed)
        // A pass measured by an earlier test in this JVM would otherwise be reused.
        StartupNetworkProbe.latestResult = null
        allowNotifications()
        val activity = showRoute()
        openStarHarborAndLaunch()
        composeRule.waitForText(context.getString(R.string.cloud_game_network_poor_title))
        // A null nextStartedActivity means nothing was started. The queue status being idle
        // afterwards shows that the ready slot was given back.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("idle", CloudGameV1Client().queueStatus.status)
    }

    @Test
    fun anEmptyBalanceShowsTheInsufficientBalanceDialog() {
        // The test expects this user to lack the balance a launch needs.
        session.signIn("mira")
        allowNotifications()
        showRoute()
        openStarHarborAndLaunch()
        composeRule.waitForText(context.getString(R.string.cloud_game_insufficient_balance_title))
    }

    @Test
    fun anExpiredTokenIsHandedToTheHost() {
        // The token is read before the route loads so the same token can be expired after the feed
        // appears. The launch then meets the expiry and the route calls onAuthExpired.
        val token = CentralControlClient.getAccessToken()
        allowNotifications()
        showRoute()
        composeRule.waitForText(context.getString(R.string.feed_tab_top_100))
        session.backend.expireToken(token)
        openStarHarborAndLaunch()
        composeRule.waitUntil(30_000) { authExpired }
    }

    @Test
    fun aBannerForAGameOpensItsDetail() {
        showRoute()
        // Banners are found by content description, not text, and the first match is clicked
        // because more than one node may carry it.
        composeRule.waitUntilAtLeastOneExists(hasContentDescription("Star Harbor season two"), 30_000)
        composeRule.onAllNodes(hasContentDescription("Star Harbor season two")).onFirst().performClick()
        composeRule.waitForText("Docking still feels slow on a pad.")
    }

    @Test
    fun theSearchKeepsTheMatchingGamesPosts() {
        showRoute()
        composeRule.waitForText("Iron Valley night tracks")
        // onNode fails unless exactly one node has a set-text action, so the search field must be
        // the only text input on screen.
        composeRule.onNode(hasSetTextAction()).performTextInput("harbor")
        // Waits until the non-matching post has left the tree, then checks that the matching post
        // is still there.
        composeRule.waitUntil(30_000) { composeRule.onAllNodes(hasText("Iron Valley night tracks")).fetchSemanticsNodes().isEmpty() }
        composeRule.onAllNodes(hasText("Star Harbor season two is live")).onFirst().assertExists()
    }

    @Test
    fun aCommentIsPostedAndShown() {
        showRoute()
        openStarHarborPost()
        composeRule.waitForText("Docking still feels slow on a pad.")
        composeRule.onNode(hasSetTextAction()).performTextInput("Great update")
        composeRule.onNode(hasText(context.getString(R.string.cloud_game_feed_comment_send))).performClick()
        // The count moves on once the server has the comment; the typed draft alone does not.
        composeRule.waitForText(context.getString(R.string.cloud_game_feed_comments, 3))
        // Reads the first ten comments of post 9001 from the backend to confirm the comment
        // reached the server, not just the screen.
        assertTrue(CloudGameV1Client().getFeedCommentsPage(9001, 0, 10).items.any { it.body == "Great update" })
    }

    @Test
    fun aTopicListsThePostsOfItsGames() {
        showRoute()
        composeRule.waitForText("#Fast and loud").performClick()
        composeRule.waitForText("Straight into the action.")
        composeRule.onAllNodes(hasText("Iron Valley night tracks")).onFirst().assertExists()
    }

    @Test
    fun aChosenServerAndBitrateGoWithTheLaunch() {
        allowNotifications()
        val activity = showRoute()
        openStarHarborPost()
        composeRule.waitForText(context.getString(R.string.cloud_game_select_node)).performClick()
        composeRule.waitForText("Local B").performClick()
        // The bitrate row reads 8 before the change. SetProgress moves the slider straight to 3,
        // and pressing back closes the picker so the row can be checked to read 3.
        composeRule.waitForText(context.getString(R.string.cloud_game_bitrate_setting, 8)).performClick()
        composeRule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(3f) }
        Espresso.pressBack()
        composeRule.waitForText(context.getString(R.string.cloud_game_bitrate_setting, 3))
        composeRule.onNode(hasText(context.getString(R.string.cloud_game_launch_cloud_desktop))).performClick()
        composeRule.waitUntil(30_000) { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        // The chosen node code and bitrate must arrive as extras on the streaming intent.
        assertEquals("local-b", started.getStringExtra("CloudGameNodeCode"))
        assertEquals(3, started.getIntExtra("CloudGameBitrateMbps", 0))
    }

    @Test
    fun aBannerWithAWebTargetOpensTheBrowser() {
        val seed = BackendStandIn.loadSeed()
        // Giving the first banner a web target makes its click start a view intent for that
        // address instead of opening a game detail.
        seed.getJSONArray("banners").getJSONObject(0).put("target", "https://example.org/season-two")
        session.restart(seed)
        val activity = showRoute()
        composeRule.waitUntilAtLeastOneExists(hasContentDescription("Star Harbor season two"), 30_000)
        composeRule.onAllNodes(hasContentDescription("Star Harbor season two")).onFirst().performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.org/season-two", started.dataString)
    }

    @Test
    fun scrollingToTheEndLoadsTheNextTop100Page() {
        val seed = BackendStandIn.loadSeed()
        // Adds 22 enabled, ready games with play counts from 999 (i = 1) down to 978 (i = 22).
        // Together with the seeded games, the ranking then runs past one page.
        for (i in 1..22) {
            seed.getJSONArray("games").put(
                JSONObject()
                    .put("id", 200 + i).put("game_code", "extra-$i").put("name", "Extra $i")
                    .put("enabled", true).put("ready", true).put("play_count", 1000 - i)
                    .put("feed_post", JSONObject().put("id", 9100 + i).put("title", "Extra post $i").put("published_at", "2026-11-01T10:00:00Z")),
            )
        }
        session.restart(seed)
        showRoute()
        // NO.1 shows that the first page has rendered before scrolling begins.
        composeRule.waitForText("NO.1")
        // Iron Valley is 23rd by plays, so only the second page ranks it.
        composeRule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Iron Valley night tracks"))
        // NO.23 appears only once the next page has loaded.
        composeRule.waitForText("NO.23")
    }
}

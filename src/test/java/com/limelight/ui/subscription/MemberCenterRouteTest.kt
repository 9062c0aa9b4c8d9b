/*
 * Tests the member centre against BackendStandIn with the demo user. The route tests cover plan
 * loading with the trial as default, and a disabled buy button when the server offers no plans.
 * The other tests call functions directly: the WeChat result handler, which checks with the
 * backend before granting anything; the filter that drops the three-day trial once used; and the
 * startup prompt rule.
 */
package com.limelight.ui.subscription

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.android.xcompute.synos.feature.subscription.membercenter.MemberPlanUiModel
import com.limelight.R
import com.limelight.backend.CloudGameV1Client
import com.limelight.stub.BackendStandIn
import com.limelight.testing.StandInSession
import com.limelight.testing.waitForText
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemberCenterRouteTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @get:Rule
    val session = StandInSession()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun selectsTheVipProTrialAndSubscribingWithoutWeChatGrantsNothing() {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { MemberCenterRoute(onBack = {}, onOrderRecordsClick = {}) }
        // The server's plans replace the preview plans; the trial, not yet used, is the default
        // selection, and its own daily grant replaces the catalogue's figure in its benefits.
        composeRule.waitForText("120/day daily bonus tokens unlocked")
        composeRule.onNodeWithText("1.00").assertExists()

        composeRule.onNodeWithText(context.getString(R.string.member_subscribe_now)).performClick()

        composeRule.waitForText("微信支付不可用", substring = true)
        // The failure text is matched as a substring, and the subscription stays inactive after
        // the attempt.
        assertFalse(CloudGameV1Client().subscriptionStatus.active)
    }

    @Test
    fun previewPlansOfferARetryAndCannotBeBought() {
        val seed = BackendStandIn.loadSeed()
        val products = seed.getJSONArray("products")
        // Walks backwards so that removing an entry does not shift the indexes still to be
        // checked. Entries with product_type 2 are dropped before the restart.
        for (i in products.length() - 1 downTo 0) {
            if (products.getJSONObject(i).getInt("product_type") == 2) products.remove(i)
        }
        session.restart(seed)
        // No plans kept from an earlier visit in this process.
        MemberCenterMemoryCache.save(null, null, false, 50)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { MemberCenterRoute(onBack = {}, onOrderRecordsClick = {}) }

        // Without server plans, the page shows retry and keeps subscribe disabled.
        composeRule.waitForText(context.getString(R.string.cloud_game_retry))
        composeRule.onNodeWithText(context.getString(R.string.member_subscribe_now)).assertIsNotEnabled()
    }

    @Test
    fun aWeChatSuccessTheBackendHasNotVerifiedSubscribesNothing() = runBlocking {
        val plan = MemberPlanUiModel(
            productUuid = "member_vip_month", googleSku = "", title = "", subtitle = "",
            displayPrice = "", displayPeriod = "",
        )
        // A payment attempt for the plan that nothing marks as paid.
        val attempt = startPaymentAttempt(plan)
        val dialog = mutableStateOf<MemberCenterDialog?>(null)
        val settled = mutableListOf<Boolean>()

        // WeChat reports success, but the stand-in has not been told the attempt was paid.
        coroutineScope {
            // The handler is built and then called at once with success and an extra-data string.
            // coroutineScope waits for any work it launches in this scope before the asserts run.
            createWeChatPurchaseResultHandler(
                this, plan, mutableStateOf(true), dialog, mutableStateOf(false), mutableStateOf(null),
                mutableStateOf(null), mutableIntStateOf(50), "cancelled", "cancelled", "paid", "paid",
                "failed", "failed", { settled += it }, attempt,
            )(true, "wx-extra-data")
        }

        // The dialog gets the failure title, and the settle callback is never called. The backend
        // still reports no active subscription.
        assertEquals("failed", dialog.value?.title)
        assertEquals(emptyList<Boolean>(), settled)
        assertFalse(CloudGameV1Client().subscriptionStatus.active)
    }

    @Test
    fun theThreeDayTrialIsOfferedOnlyUntilItIsUsed() {
        val trial = MemberPlanUiModel(
            productUuid = "vip_pro_trial_3days", googleSku = "", title = "", subtitle = "",
            displayPrice = "", displayPeriod = "",
        )
        val monthly = trial.copy(productUuid = "member_vip_month")
        val plans = listOf(trial, monthly)

        // The trial stays only when it was never bought and the active subscription is not a
        // trial. Either flag alone removes it and leaves the monthly plan.
        assertEquals(plans, plans.filterAvailableTrialPlans(hasPurchasedVipProTrial = false, activeSubscriptionIsTrial = false))
        assertEquals(listOf(monthly), plans.filterAvailableTrialPlans(hasPurchasedVipProTrial = true, activeSubscriptionIsTrial = false))
        assertEquals(listOf(monthly), plans.filterAvailableTrialPlans(hasPurchasedVipProTrial = false, activeSubscriptionIsTrial = true))
    }

    @Test
    fun theStartupPromptWaitsForAKnownUnsubscribedState() {
        // Every other input is fixed to allow the prompt, so only the subscription state and
        // streaming vary.
        fun prompt(isVipSubscribed: Boolean?, isStreaming: Boolean = false) = shouldShowStartupSubscriptionPrompt(
            platformFeaturesLoaded = true,
            isSignedIn = true,
            vipSubscriptionsEnabled = true,
            isStorageOk = true,
            isVipSubscribed = isVipSubscribed,
            canShowThisSession = true,
            isStreaming = isStreaming,
        )

        assertEquals(true, prompt(isVipSubscribed = false))
        // An unknown (null) subscription state gives no prompt. Only a known false does, and not
        // while streaming.
        assertEquals(false, prompt(isVipSubscribed = null))
        assertEquals(false, prompt(isVipSubscribed = true))
        assertEquals(false, prompt(isVipSubscribed = false, isStreaming = true))
    }
}

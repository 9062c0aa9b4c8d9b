/*
 * Robolectric Compose test of OrderRecordsRoute against the session's backend. It creates one paid
 * and one unpaid token-pack order through CloudGameV1Client, then opens the route. It checks that
 * only the paid order and its token ledger entry are listed.
 */
package com.limelight.ui.pay

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.limelight.R
import com.limelight.backend.CloudGameV1Client
import com.limelight.testing.StandInSession
import com.limelight.testing.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderRecordsRouteTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @get:Rule
    val session = StandInSession()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun showsCompletedOrdersAndTheTokenLedgerButNotUnpaidOrders() {
        val client = CloudGameV1Client()
        // An order becomes paid only once the backend marks its payment attempt paid. Creating the
        // attempt alone leaves the order unpaid, as the second order shows.
        val paid = client.createPaymentAttempt(client.createPaymentOrder("token_pack_600").orderUuid)
        session.backend.markAttemptPaid(paid.attemptUuid)
        client.createPaymentAttempt(client.createPaymentOrder("token_pack_3300").orderUuid)

        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { OrderRecordsRoute(onBack = {}) }
        // Waiting for the paid pack's label ensures the records have loaded before the absent
        // label is checked. Otherwise the zero count could pass just because nothing had loaded
        // yet.
        composeRule.waitForText("600 tokens")

        composeRule.onNodeWithText(context.getString(R.string.order_status_completed)).assertExists()
        composeRule.onAllNodesWithText("3300 tokens").assertCountEquals(0)
        composeRule.onNodeWithText(context.getString(R.string.token_activity)).assertExists()
        // The stand-in's purchase remark is JSON with a token amount and no type.
        composeRule.onNodeWithText("Token 余额变动（600）").assertExists()
    }
}

/*
 * Robolectric tests of the top-up flow against the session's backend. One test drives
 * TopUpCenterRoute to a purchase. One calls TopUpPurchaseSettlement.settle directly, before and
 * after the backend marks an attempt paid. One checks the new-user gift filter against order lists
 * read before and after payment. Balances are read through the shared client: a 1200 start plus
 * the 600-token pack gives the 1800 expected after a verified payment.
 */
package com.limelight.ui.pay

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.android.xcompute.synos.core.model.payment.Product
import com.limelight.R
import com.limelight.backend.CloudGameV1Client
import com.limelight.testing.StandInSession
import com.limelight.testing.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TopUpCenterRouteTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @get:Rule
    val session = StandInSession()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val client = CloudGameV1Client()

    @Test
    fun buyingWithoutWeChatShowsItsDialogAndGrantsNothing() {
        // Storing payment_agreed ahead of time lets the confirm button work without an agreement
        // step. commit writes it synchronously, before the route reads it.
        context.getSharedPreferences("synos_pay", Context.MODE_PRIVATE).edit().putBoolean("payment_agreed", true).commit()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { TopUpCenterRoute(onBack = {}, onOrderRecordsClick = {}) }
        val confirm = context.getString(R.string.confirm_purchase)
        // assertIsEnabled throws until the button is composed and enabled. runCatching turns that
        // into a condition waitUntil can poll.
        composeRule.waitUntil(30_000) { runCatching { composeRule.onNodeWithText(confirm).assertIsEnabled() }.isSuccess }

        composeRule.onNodeWithText(confirm).performClick()

        composeRule.waitForText("微信支付不可用", substring = true)
        // The balance stays at 1200 because no payment went through.
        assertEquals(1200L, client.paymentBalance.balanceCents)
    }

    @Test
    fun weChatSuccessCountsOnlyOnceTheBackendVerifiesTheAttempt() = runBlocking {
        val attempt = client.createPaymentAttempt(client.createPaymentOrder("token_pack_600").orderUuid)
        val product = Product(
            productUuid = "token_pack_600", googleSku = "token_pack_600", name = "600 tokens", description = "",
            promoDescription = null, baseTokens = 600, bonusTokens = 0, totalTokens = 600, price = 600,
            currencyCode = "CNY", estimatedPlayMinutes = 60,
        )
        val state = mutableStateOf(TopUpState(isPurchasing = true, currentBalance = 1200))
        val dialog = mutableStateOf<TopUpDialog?>(null)
        val settled = mutableListOf<Boolean>()
        // A function rather than a value, so each settle call gets a fresh settlement. The state,
        // dialog and settled list are shared, and they carry the results across both calls.
        fun settlement() = TopUpPurchaseSettlement(
            true, product, "cancelled", "cancelled", { settled += it }, {}, "paid", context,
            "failed", "failed", state, mutableStateOf("token_pack_600"), dialog, client, attempt, "wx-extra-data",
        )

        // WeChat reports success, but the stand-in has not been told the attempt was paid.
        settlement().settle()
        assertEquals("failed", dialog.value?.title)
        assertEquals(1200, state.value.currentBalance)
        assertEquals(emptyList<Boolean>(), settled)

        // Only after this does the backend verify the attempt. The second settle then shows the
        // paid dialog, adds 600 to reach 1800 and reports true once.
        session.backend.markAttemptPaid(attempt.attemptUuid)
        settlement().settle()
        assertEquals("paid", dialog.value?.title)
        assertEquals(1800, state.value.currentBalance)
        assertEquals(listOf(true), settled)
    }

    @Test
    fun theNewUserGiftHidesOnlyOnceItsOrderIsPaid() {
        val products = client.getPaymentProducts(1).map { it.productUuid }
        assertEquals("token_pack_newuser", products.first())
        val attempt = client.createPaymentAttempt(client.createPaymentOrder("token_pack_newuser").orderUuid)
        // The orders are read twice, once while pending and once after payment. Only the paid list
        // should count the gift as claimed.
        val pending = client.paymentOrders
        session.backend.markAttemptPaid(attempt.attemptUuid)
        val paid = client.paymentOrders
        val gift = Product(
            productUuid = "token_pack_newuser", googleSku = "token_pack_newuser", name = "", description = "",
            promoDescription = null, baseTokens = 600, bonusTokens = 0, totalTokens = 600, price = 100,
            currencyCode = "CNY", estimatedPlayMinutes = 60, packageType = 2,
        )

        // With a pending order the gift is still offered. With the paid order,
        // availableTopUpProducts filters it out and leaves an empty list.
        assertEquals(listOf(gift), listOf(gift).availableTopUpProducts(pending.hasClaimedNewUserGift()))
        assertEquals(emptyList<Product>(), listOf(gift).availableTopUpProducts(paid.hasClaimedNewUserGift()))
    }
}

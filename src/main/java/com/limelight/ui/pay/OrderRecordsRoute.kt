/*
 * Shows the user's payment history: order records first, then token balance changes, with loading,
 * error, empty and list states. OrderRecordsRoute loads orders and transactions off the main
 * thread into an OrderRecordsState, and OrderRecordsScreen picks what to draw from that state.
 * Retrying bumps a counter that restarts the load. The mapping helpers below turn raw backend
 * fields into display text: status enums, prices, timestamps, transaction labels and fallback ids.
 * Values that are blank or the literal string "null" count as absent throughout.
 */
package com.limelight.ui.pay

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.themes.appBackground
import com.android.xcompute.synos.core.designsystem.themes.color3929A2
import com.android.xcompute.synos.core.designsystem.themes.color7DD73D
import com.android.xcompute.synos.core.designsystem.themes.colorEmptyText
import com.android.xcompute.synos.core.designsystem.themes.diagonalCutShape
import com.android.xcompute.synos.core.designsystem.themes.emberRealmBlack
import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.android.xcompute.synos.core.designsystem.themes.FontScaleLimiter
import com.android.xcompute.synos.feature.pay.components.TopUpCenterTopBar
import com.android.xcompute.synos.feature.pay.orderrecords.OrderRecordsContract
import com.android.xcompute.synos.feature.pay.orderrecords.components.ContactSupportDialog
import com.android.xcompute.synos.feature.pay.orderrecords.components.OrderRecordItem
import com.limelight.R
import com.limelight.analytics.SynosAnalytics
import com.limelight.backend.CloudGameV1Client
import com.limelight.ui.designsystem.CloudGameErrorView
import com.limelight.ui.designsystem.CloudGameLoadingView

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Lower-case status values; isVisibleOrder lower-cases its input before checking membership here,
 * so "PAID" also matches.
 */
private val visibleOrderStatuses = setOf("completed", "paid", "success", "verified", "refunded")

@Composable
fun OrderRecordsRoute(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    client: CloudGameV1Client = remember { CloudGameV1Client() },
) {
    // Incremented by onRetry; it is a key of the load effect below, so each change cancels and
    // restarts the fetch.
    var reloadKey by remember { mutableIntStateOf(0) }
    var state by remember { mutableStateOf<OrderRecordsState>(OrderRecordsState.Loading) }
    var showContactDialog by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        SynosAnalytics.screen("order_records", "OrderRecordsRoute")
    }

    // Restarts when reloadKey changes or a different client is passed in. State is reset to
    // Loading first so a retry shows the spinner instead of the old error.
    LaunchedEffect(reloadKey, client) {
        state = OrderRecordsState.Loading
        state = try {
            // The two fetches run one after the other. If either throws, the whole screen becomes
            // Error, even if the orders had already loaded.
            val orders = withContext(Dispatchers.IO) { client.paymentOrderItems() }
            val transactions = withContext(Dispatchers.IO) { client.getPaymentTransactions() }
            OrderRecordsState.Content(orders = orders, transactions = transactions)
        } catch (error: Exception) {
            // Falls back to a fixed message when the exception has no message.
            OrderRecordsState.Error(error.message ?: "无法加载充值记录。")
        }
    }

    OrderRecordsScreen(
        state = state,
        onNavigateBack = onBack,
        onHelpCenterClick = { showContactDialog = true },
        onRetry = { reloadKey += 1 },
        modifier = modifier,
    )

    if (showContactDialog) {
        ContactSupportDialog(onDismiss = { showContactDialog = false })
    }
}

@Composable
private fun OrderRecordsScreen(
    state: OrderRecordsState,
    onNavigateBack: () -> Unit,
    onHelpCenterClick: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(appBackground),
    ) {
        TopUpCenterTopBar(
            title = stringResource(R.string.order_records),
            onBackClick = onNavigateBack,
        )

        SubtitleBar(onHelpCenterClick = onHelpCenterClick)

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            // Error, Loading and Content each fill the weighted Box that sits below the title and
            // subtitle bars.
            when (state) {
                OrderRecordsState.Loading -> CloudGameLoadingView(
                    text = stringResource(R.string.cloud_game_profile_loading),
                    modifier = Modifier.fillMaxSize(),
                )
                is OrderRecordsState.Error -> CloudGameErrorView(
                    title = stringResource(R.string.load_failed_retry),
                    message = state.message,
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable(onClick = onRetry),
                )
                is OrderRecordsState.Content -> if (state.orders.isEmpty() && state.transactions.isEmpty()) {
                    EmptyStateContent()
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // Item keys let LazyColumn keep each row's identity across reloads. Keys
                        // must be unique within the list, or LazyColumn throws.
                        items(state.orders, key = orderUuidKey) { order ->
                            OrderRecordItem(order)
                        }
                        // The token header and rows are added only when there is at least one
                        // transaction, so an orders-only list has no dangling header.
                        if (state.transactions.isNotEmpty()) {
                            item(key = "token_activity_header", content = tokenActivityTitle)
                            items(state.transactions, key = transactionLedgerKey) { transaction ->
                                TokenTransactionItem(transaction = transaction)
                            }
                        }
                    }
                }
                else -> Unit
            }
        }
    }
}

@Composable
private fun EmptyStateContent(
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 134.dp)
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_order_empty),
            contentDescription = null,
            modifier = Modifier.size(70.dp),
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = stringResource(id = R.string.no_purchase_records),
            color = colorEmptyText,
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun SubtitleBar(
    onHelpCenterClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Holds the title, spacer and help button with maxScale 1.2.
        FontScaleLimiter(maxScale = 1.2f) {
            Text(
                text = stringResource(R.string.billing_records),
                color = emberRealmBlack,
                fontSize = 18.sp,
                fontWeight = FontWeight(1000),
            )
            // The weighted spacer pushes the help button to the right end of the row.
            Spacer(modifier = Modifier.weight(1f))
            Row(
                modifier = Modifier
                    .width(115.dp)
                    .height(29.dp)
                    .clip(diagonalCutShape)
                    .background(color3929A2)
                    .clickable(onClick = onHelpCenterClick),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_contact),
                    contentDescription = null,
                    modifier = Modifier.size(10.dp),
                    tint = futureWhite,
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = stringResource(id = R.string.help_center),
                    color = futureWhite,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}

@Composable
internal fun TokenTransactionItem(
    transaction: CloudGameV1Client.PaymentTransaction,
    modifier: Modifier = Modifier,
) {
    // Only a direction equal to "in", ignoring case, counts as income. Any other value, blank
    // included, gets a minus sign and the non-income colour.
    val isIncome = transaction.direction.equals("in", ignoreCase = true)
    val sign = if (isIncome) "+" else "-"
    // The first padding acts as an outer margin around the white card, and the second pads the
    // content inside it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 6.dp)
            .background(futureWhite)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = transaction.displayName(),
                modifier = Modifier.weight(1f),
                color = emberRealmBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
            // The amount is shown as a raw signed integer with no unit scaling. For example,
            // direction "IN" with amountCents 500 shows "+500".
            Text(
                text = "${sign}${transaction.amountCents}",
                color = if (isIncome) color7DD73D else color3929A2,
                fontSize = 16.sp,
                fontWeight = FontWeight(1000),
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = stringResource(R.string.token_activity_balance_after, transaction.balanceAfterCents),
            color = colorEmptyText,
            fontSize = 12.sp,
        )
        // The timestamp line is shown only when createdAt is neither blank nor the literal "null",
        // and it is shown as-is without reformatting.
        transaction.createdAt.blankIfNullLiteral()?.let { createdAt ->
            Text(
                text = createdAt,
                color = colorEmptyText,
                fontSize = 11.sp,
            )
        }
    }
    HorizontalDivider(color = appBackground)
}

/**
 * Builds a transaction label from remark, or from bizType when remark is blank. JSON remarks go
 * through parseLedgerJson. Everything else is normalized and matched by keyword, and the first
 * matching branch wins.
 */
private fun CloudGameV1Client.PaymentTransaction.displayName(): String {
    val raw = remark.trim().ifEmpty { bizType.trim() }
    if (raw.isEmpty()) return "Token 余额变动"
    parseLedgerJson(raw)?.let { return it }
    // Normalizes to lower case with '-' and ' ' turned into '_'. For example, "Daily-Grant"
    // becomes "daily_grant", which matches the daily branch.
    val token = raw.lowercase(Locale.US).replace('-', '_').replace(' ', '_')
    // Branch order decides overlaps. "daily_ad_reward" hits the daily branch before the ad-reward
    // branch, and "refund_purchase" hits the purchase branch before refund.
    return when {
        token.contains("new_user") || token.contains("first_gift") || token.contains("welcome") -> "新用户首赠"
        token.contains("daily") && (token.contains("grant") || token.contains("gift") || token.contains("reward")) -> "每日赠送"
        token.contains("reward") && token.contains("ad") -> "观看广告奖励"
        token.contains("purchase") || token.contains("top_up") || token.contains("recharge") -> "充值到账"
        token.contains("refund") -> "退款返还"
        token.contains("session") || token.contains("consume") || token.contains("deduct") || token.contains("usage") -> "游戏消费"
        token.contains("expire") -> "Token 到期"
        token.contains("bonus") -> "活动赠送"
        // These compare the whole token, not a substring, so "income" does not match "in".
        token == "in" || token == "credit" -> "Token 入账"
        token == "out" || token == "debit" -> "Token 支出"
        else -> "Token 余额变动"
    }
}

// Remarks may hold a JSON ledger entry; its type and token amount make up the label.
private fun parseLedgerJson(raw: String): String? {
    // Returns null only for non-JSON text, which lets displayName fall back to keyword matching.
    // Text that starts with "{" but fails to parse returns the generic label, so it never reaches
    // keyword matching.
    val trimmed = raw.trimStart()
    if (!trimmed.startsWith("{")) return null
    val root = runCatching { JSONObject(raw) }.getOrNull() ?: return "Token 余额变动"
    // optString gives "" for missing keys, so the first key in list order with a non-blank value
    // wins.
    val typeValue = listOf("biz_type", "business_type", "type", "reason", "event")
        .firstNotNullOfOrNull { key -> root.optString(key).takeIf { it.isNotBlank() } }
    val tokenValue = listOf("tokens", "amount", "amount_cents", "grant_tokens")
        .firstNotNullOfOrNull { key -> root.optString(key).takeIf { it.isNotBlank() } }
    val label = typeValue?.let { labelForLedgerType(it) } ?: "Token 余额变动"
    // A missing amount or the exact string "0" leaves the bare label. For example,
    // {"type":"daily_grant","tokens":50} gives the daily label followed by （50）.
    return if (tokenValue == null || tokenValue == "0") label else "$label（$tokenValue）"
}

/**
 * Same keyword table as displayName, except for the exact in, out, credit and debit cases, so
 * unmatched JSON types get the generic label.
 */
private fun labelForLedgerType(raw: String): String {
    val token = raw.lowercase(Locale.US).replace('-', '_').replace(' ', '_')
    return when {
        token.contains("new_user") || token.contains("first_gift") || token.contains("welcome") -> "新用户首赠"
        token.contains("daily") && (token.contains("grant") || token.contains("gift") || token.contains("reward")) -> "每日赠送"
        token.contains("reward") && token.contains("ad") -> "观看广告奖励"
        token.contains("purchase") || token.contains("top_up") || token.contains("recharge") -> "充值到账"
        token.contains("refund") -> "退款返还"
        token.contains("session") || token.contains("consume") || token.contains("deduct") || token.contains("usage") -> "游戏消费"
        token.contains("expire") -> "Token 到期"
        token.contains("bonus") -> "活动赠送"
        else -> "Token 余额变动"
    }
}

internal fun CloudGameV1Client.PaymentOrderRecord.toOrderItem(): OrderRecordsContract.OrderItem {
    // Computed before the local status below shadows the property. Any value not listed, blank
    // included, maps to PROCESSING.
    val normalizedStatus = status.lowercase(Locale.US)
    val status = when (normalizedStatus) {
        "completed", "verified", "paid", "success" -> OrderRecordsContract.OrderStatus.COMPLETED
        "refunded" -> OrderRecordsContract.OrderStatus.REFUNDED
        else -> OrderRecordsContract.OrderStatus.PROCESSING
    }
    // Prefers the completion time over the creation time. Text that does not parse as a timestamp
    // gives a null createdAt rather than an error.
    val displayAt = completedAt.blankIfNullLiteral() ?: createdAt.blankIfNullLiteral()
    val orderTime = displayAt?.toEpochSecondsOrNull()
    val totalTokens = instantGrantTokens + dailyGrantTokens
    // Tries providerTransactionId, then googleOrderId, then "TX-" plus orderUuid. .orEmpty() binds
    // to the last option only, so the result is "" when all three are absent.
    val transactionIdText = providerTransactionId.blankIfNullLiteral()
        ?: googleOrderId.blankIfNullLiteral()
        ?: orderUuid.blankIfNullLiteral()?.let { "TX-$it" }
        .orEmpty()
    // Falls back to the raw createdAt text and then to the transaction id, so the order id can end
    // up as "" when every source is absent.
    val orderIdText = orderUuid.blankIfNullLiteral()
        ?: createdAt.blankIfNullLiteral()
        ?: transactionIdText
    return OrderRecordsContract.OrderItem(
        orderUuid = orderIdText,
        transactionId = transactionIdText,
        productName = productName.ifBlank {
            productUuid.ifBlank { "云游戏 Token" }
        },
        totalTokens = totalTokens,
        subscriptionTierCode = subscriptionTierCode.takeIf { it.isNotBlank() },
        billingPeriodUnit = billingPeriodUnit.takeIf { it.isNotBlank() },
        price = formatDisplayPrice(
            currencyCode = currencyCode.ifBlank { "CNY" },
            amount = price / 100.0,
        ),
        status = status,
        createdAt = orderTime,
    )
}

private fun formatDisplayPrice(
    currencyCode: String,
    amount: Double,
): String {
    // CNY drops trailing zeros and a bare dot: 19.90 shows "19.9元", 6.00 becomes "6." and then
    // "6元", and 0.00 shows "0元". Other currencies keep two decimals, as in "USD 4.99".
    return if (currencyCode.equals("CNY", ignoreCase = true)) {
        val text = String.format(Locale.US, "%.2f", amount).trimEnd('0').trimEnd('.')
        "${text}元"
    } else {
        String.format(Locale.US, "%s %.2f", currencyCode, amount)
    }
}

internal fun CloudGameV1Client.PaymentOrderRecord.isVisibleOrder(): Boolean {
    return status.lowercase(Locale.US) in visibleOrderStatuses
}

/**
 * Tries an ISO instant with an offset or Z first. If that fails, it reads an ISO local date-time
 * in the device's default zone. It returns null if neither parses.
 */
private fun String.toEpochSecondsOrNull(): Long? {
    val value = trim()
    if (value.isEmpty() || value.equals("null", ignoreCase = true)) return null
    return runCatching { Instant.parse(value).epochSecond }.getOrElse {
        runCatching {
            LocalDateTime.parse(value, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                .atZone(ZoneId.systemDefault())
                .toEpochSecond()
        }.getOrNull()
    }
}

/**
 * Returns the trimmed text, or null for empty input or any casing of "null".
 */
private fun String.blankIfNullLiteral(): String? {
    val text = trim()
    return if (text.isEmpty() || text.equals("null", ignoreCase = true)) null else text
}

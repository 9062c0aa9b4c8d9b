/*
 * Renders a token top-up screen and runs its load-and-purchase flow: TopUpCenterRoute owns one
 * TopUpState holder and passes it to the stateless TopUpCenterScreen, which draws it and sends
 * user events back as lambdas. On entry and on each retry, profile, pricing, products, order
 * history and balance are fetched in parallel, and the results are merged into a fresh state. Once
 * billing is connected, localized prices are filled in. A purchase creates a server attempt,
 * records it in BillingAttemptStore and hands off to the WeChat pay bridge, while
 * verifyTopUpPurchase matches a billing Purchase to a recorded attempt, verifies it with the
 * server and refreshes the balance. The state, dialog, skip-flag and pending-product holders are
 * shared by reference with the purchase callbacks, and TopUpCenterMemoryCache is saved after each
 * successful update.
 */
package com.limelight.ui.pay

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.xcompute.synos.core.billing.BillingAttemptStore
import com.android.xcompute.synos.core.billing.BillingManager
import com.android.xcompute.synos.core.billing.BillingProductType
import com.android.xcompute.synos.core.billing.BillingState
import com.android.xcompute.synos.core.billing.SharedBillingManager
import com.android.xcompute.synos.core.billing.PlaytimePricingKt.estimatePlayHoursFromTokens
import com.android.xcompute.synos.core.billing.PlaytimePricingKt.estimatePlayMinutesFromTokens
import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialog
import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialogContract
import com.android.xcompute.synos.core.designsystem.themes.diagonalCutShape
import com.android.xcompute.synos.core.designsystem.themes.emberRealmBlack
import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.android.xcompute.synos.core.designsystem.themes.skuListBackgroundShape
import com.android.xcompute.synos.core.designsystem.themes.tokenDisabledButton
import com.android.xcompute.synos.core.designsystem.themes.tokenHeaderGradientEnd
import com.android.xcompute.synos.core.designsystem.themes.tokenHeaderGradientStart
import com.android.xcompute.synos.core.designsystem.themes.tokenPageBackground
import com.android.xcompute.synos.core.designsystem.themes.tokenSkuListGradientEnd
import com.android.xcompute.synos.core.designsystem.themes.tokenSkuListGradientStart
import com.android.xcompute.synos.core.model.payment.Product
import com.android.xcompute.synos.feature.pay.components.TokenBalanceSection
import com.android.xcompute.synos.feature.pay.components.TopUpCenterTopBar
import com.limelight.LimeLog
import com.limelight.R
import com.limelight.analytics.SynosAnalytics
import com.limelight.auth.WeChatPayBridge
import com.limelight.backend.CloudGameV1Client
import com.limelight.compliance.CaijiLegalLinks
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Stateless; every value comes from TopUpState and every action goes out through a callback.
 * Layers are ordered by zIndex: page background at 0, corner image at 1, header gradient at 2, the
 * content column at 3 and the purchasing overlay at 10.
 */
@Composable
private fun TopUpCenterScreen(
    state: TopUpState,
    onBack: () -> Unit,
    onHistoryClick: () -> Unit,
    onUsageLogClick: () -> Unit,
    onRetry: () -> Unit,
    onSelectSku: (String) -> Unit,
    onAgreementChange: () -> Unit,
    onConfirmPurchase: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Because the gradient sits above the image, the top-end image shows only through the
    // gradient's colours, and below the upper 40% it shows over the plain page background.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Full-screen background
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(tokenPageBackground),
        )

        // Decorative image in the top-end corner
        Image(
            painter = painterResource(id = R.drawable.img_recharge_s),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .height(320.dp)
                .width(200.dp)
                .zIndex(1f),
        )

        // Upper 40% gradient background, under content but above image
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.4f)
                .align(Alignment.TopCenter)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(tokenHeaderGradientStart, tokenHeaderGradientEnd),
                    ),
                )
                .zIndex(2f),
        )

        // Main content: TopBar, Balance, SKU List (with background), Footer
        Column(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(3f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // TopBar
            TopUpCenterTopBar(
                title = stringResource(id = R.string.top_up_center),
                showHistoryIcon = true,
                onBackClick = onBack,
                onHistoryClick = onHistoryClick,
                titleColor = futureWhite,
                iconTint = futureWhite
            )

            // Token balance section
            TokenBalanceSection(
                currentBalance = state.currentBalance,
                playtimeHours = state.playtimeHours,
                onUsageLogClick = onUsageLogClick,
                modifier = Modifier.zIndex(15f),
            )

            // SKU list with separate background (using weight)
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .clip(skuListBackgroundShape)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                tokenSkuListGradientStart,
                                tokenSkuListGradientEnd,
                            ),
                        ),
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                // The route sets isLoading only when no products are held yet, so a reload with a
                // populated list keeps the grid visible instead of this spinner.
                if (state.isLoading) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = tokenHeaderGradientEnd)
                    }
                } else if (state.products.isEmpty()) {
                    // Any failed load ends with an empty product list, so this retry prompt is
                    // what the user sees. The error text carried in the state is not rendered
                    // here.
                    EmptyTopUpState(onRetry = onRetry)
                } else {
                    // SKU grid (two columns)
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        // Grid keys must be unique, so two products sharing a productUuid would
                        // break the lazy grid. The uuid is also what selection compares against.
                        items(state.products, key = { product -> product.productUuid }) { product ->
                            TopUpSkuItem(
                                product = product,
                                state = state,
                                onSelectSku = onSelectSku,
                            )
                        }
                    }
                }
            }

            // Footer: agreement + confirm button
            TokenFooter(
                isEnabled = state.selectedProductId != null && !state.isPurchasing,
                isAgreementChecked = state.isAgreementChecked,
                onAgreementChange = onAgreementChange,
                onConfirmClick = onConfirmPurchase,
            )
        }

        // Purchasing overlay (top layer)
        if (state.isPurchasing) {
            // Drawn only while isPurchasing. It dims the screen, and the confirm button is
            // separately disabled through TokenFooter's isEnabled.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f))
                    .zIndex(10f),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = futureWhite)
            }
        }
    }
}

/**
 * Shown when loading finished with no products, whether the server returned none or the load
 * threw. Tapping Retry calls onRetry.
 */
@Composable
private fun EmptyTopUpState(onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_pruchase_empty),
            contentDescription = null,
            modifier = Modifier
                .width(70.dp)
                .height(70.dp),
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = stringResource(id = R.string.no_data_found),
            color = Color(0xFF888888),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = stringResource(id = R.string.please_try_again_later),
            color = Color(0xFF888888),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Clipping comes before the border and the click, so both the outline and the touch ripple
        // follow diagonalCutShape.
        Box(
            modifier = Modifier
                .width(122.dp)
                .height(31.dp)
                .clip(diagonalCutShape)
                .border(width = 1.dp, color = emberRealmBlack, shape = diagonalCutShape)
                .clickable(onClick = onRetry),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(id = R.string.retry),
                color = emberRealmBlack,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * isEnabled covers only "a product is selected and no purchase is running". The agreement checkbox
 * does not disable the button; the route checks it on confirm and shows a dialog instead.
 */
@Composable
private fun TokenFooter(
    isEnabled: Boolean,
    isAgreementChecked: Boolean,
    onAgreementChange: () -> Unit,
    onConfirmClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Captured for CaijiLegalLinks.annotate, which takes a Context alongside the text.
    val context = LocalContext.current
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(futureWhite)
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Confirm button
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(51.dp)
                .padding(horizontal = 16.dp, vertical = 0.dp)
                .clip(diagonalCutShape)
                .background(
                    if (isEnabled) emberRealmBlack else tokenDisabledButton,
                )
                .clickable(enabled = isEnabled, onClick = onConfirmClick),
            contentAlignment = Alignment.Center,
        ) {
            // The label dims to 70% white when disabled, matching the tokenDisabledButton
            // background.
            Text(
                text = stringResource(id = R.string.confirm_purchase),
                color = if (isEnabled) futureWhite else Color.White.copy(alpha = 0.7f),
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
            )
        }

        // Agreement checkbox
        Row(
            modifier = Modifier.padding(top = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The new checked value is ignored. onAgreementChange flips the route's state and
            // persists it, so the box shows whatever the route stored.
            Checkbox(
                checked = isAgreementChecked,
                onCheckedChange = { onAgreementChange() },
                colors = CheckboxDefaults.colors(
                    checkedColor = tokenHeaderGradientEnd,
                    uncheckedColor = Color.Gray,
                ),
            )
            // The prefix, user agreement, conjunction and privacy policy strings are joined in
            // that order into one sentence, then passed to annotate with the underlined black link
            // style.
            val annotated = CaijiLegalLinks.annotate(
                context,
                stringResource(id = R.string.agreement_prefix) +
                    stringResource(id = R.string.user_agreement) +
                    stringResource(id = R.string.and) +
                    stringResource(id = R.string.privacy_policy),
                TextLinkStyles(
                    style = SpanStyle(
                        color = Color.Black,
                        fontWeight = FontWeight.Medium,
                        textDecoration = TextDecoration.Underline,
                    ),
                ),
            )
            Text(
                text = annotated,
                modifier = Modifier.padding(top = 12.dp),
                color = Color.Black,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 16.sp,
            )
        }
    }
}

/**
 * Stateful entry point. It owns the screen state, registers the billing purchase callback, loads
 * data, starts purchases and shows result dialogs. client is remembered once by default, and a
 * different client passed in restarts the load effect.
 */
@Composable
fun TopUpCenterRoute(
    onBack: () -> Unit,
    onOrderRecordsClick: () -> Unit,
    modifier: Modifier = Modifier,
    initialProductUuid: String? = null,
    onPurchaseFinished: (String) -> Unit = {},
    onPurchaseFlowSettled: (Boolean) -> Unit = {},
    client: CloudGameV1Client = remember { CloudGameV1Client() },
) {
    val context = LocalContext.current
    context.findActivity()
    val coroutineScope = rememberCoroutineScope()
    val appContext = context.applicationContext
    // Both billing objects are keyed on the application context, so they survive recomposition and
    // are shared with callbacks that can outlive this screen's Activity context.
    val sharedBillingManager = remember(appContext) { SharedBillingManager.get(appContext) }
    val billingAttemptStore = remember(appContext) { BillingAttemptStore(appContext) }
    // Incrementing this from onRetry is the only way the data-load LaunchedEffect below reruns
    // while client stays the same.
    var reloadKey by remember { mutableIntStateOf(0) }
    // Filled from the billing query, keyed by Google product id. It feeds withLocalizedPrice for
    // each product.
    var productDetailsById by remember { mutableStateOf<Map<String, ProductDetails>>(emptyMap()) }
    var productQueryFailuresById by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Read from the "synos_pay" preferences under "payment_agreed", the same key onAgreementChange
    // writes. When nothing is stored, it defaults to unchecked.
    val initialAgreementChecked = remember {
        context.getSharedPreferences("synos_pay", android.content.Context.MODE_PRIVATE)
            .getBoolean("payment_agreed", false)
    }
    // When the cache returns a snapshot, its state and skip flag seed the holders below, so a
    // previously loaded list can render before the network load finishes.
    val initialCache = remember(initialProductUuid) {
        TopUpCenterMemoryCache.get(initialProductUuid, initialAgreementChecked)
    }
    // The holders are handed to the purchase callbacks, which outlive a single composition pass.
    val canSkipPaymentsState = remember {
        mutableStateOf(initialCache?.canSkipGooglePayments ?: false)
    }
    var canSkipPayments by canSkipPaymentsState
    // Starts from the cached state when one exists, otherwise from an empty TopUpState with only
    // the stored agreement flag set.
    val stateHolder = remember {
        mutableStateOf(
            initialCache?.state ?: TopUpState(
                isAgreementChecked = initialAgreementChecked,
            ),
        )
    }
    var state by stateHolder
    // A non-null value is shown as a CommonDialog at the end of this function, and dismissing or
    // confirming sets it back to null.
    val purchaseCheckpointState = remember { mutableStateOf<TopUpDialog?>(null) }
    var purchaseCheckpoint by purchaseCheckpointState
    // Collected so that reaching BillingState.Connected restarts the product-details query effect.
    val billingState by sharedBillingManager.billingState.collectAsState()
    // Strings are resolved here during composition because the purchase callbacks run in
    // coroutines and billing callbacks, where stringResource cannot be called.
    val purchaseFailedTitle = stringResource(R.string.member_purchase_failed_title)
    val purchaseFailedMessage = stringResource(R.string.member_purchase_failed_message)
    val purchaseSuccessTitle = stringResource(R.string.payment_success_title)
    val purchasePendingTitle = stringResource(R.string.payment_pending_title)
    val purchaseCancelledTitle = stringResource(R.string.member_purchase_cancelled_title)
    val purchaseCancelledMessage = stringResource(R.string.member_purchase_cancelled_message)
    stringResource(R.string.member_billing_unavailable_message)
    stringResource(R.string.product_info_not_found)
    val newUserGiftClaimedMessage = stringResource(R.string.new_user_gift_already_claimed_message)
    val checkoutTitle = stringResource(R.string.member_checkout_title)
    // Set when a purchase starts and cleared when it settles. verifyTopUpPurchase falls back to it
    // for the product id when the server's verify result has a blank productUuid.
    val pendingPurchaseProductUuidState = remember { mutableStateOf<String?>(null) }
    var pendingPurchaseProductUuid by pendingPurchaseProductUuidState

    // Track screen view
    LaunchedEffect(Unit) {
        SynosAnalytics.screen("top_up_center", "TopUpCenterRoute")
    }

    // Keyed only on the manager, so the callback keeps the strings, lambdas and client captured in
    // the first composition. Later changes to onPurchaseFinished or onPurchaseFlowSettled are not
    // re-registered. The returned PurchaseCallbackDisposable runs when the effect leaves
    // composition.
    DisposableEffect(sharedBillingManager) {
        sharedBillingManager.setPurchaseCallback(
            TopUpPurchaseCallback(
                coroutineScope = coroutineScope,
                attemptStore = billingAttemptStore,
                purchaseFailedTitle = purchaseFailedTitle,
                purchaseFailedMessage = purchaseFailedMessage,
                onPurchaseFinished = onPurchaseFinished,
                purchaseSuccessTitle = purchaseSuccessTitle,
                context = context,
                onPurchaseFlowSettled = onPurchaseFlowSettled,
                checkoutTitle = checkoutTitle,
                newUserGiftClaimedMessage = newUserGiftClaimedMessage,
                state = stateHolder,
                dialog = purchaseCheckpointState,
                client = client,
                canSkipGooglePayments = canSkipPaymentsState,
                pendingPurchaseProductUuid = pendingPurchaseProductUuidState,
                purchaseCancelledTitle = purchaseCancelledTitle,
                purchaseCancelledMessage = purchaseCancelledMessage,
                purchasePendingTitle = purchasePendingTitle,
                billingManager = sharedBillingManager,
            ),
        )
        // connect is called after the callback is set, so any purchase update delivered after
        // connecting already has a handler.
        sharedBillingManager.connect()
        PurchaseCallbackDisposable(sharedBillingManager)
    }

    // Reruns on retry or when client changes. A restart cancels the previous run's coroutine
    // together with its async children.
    LaunchedEffect(reloadKey, client) {
        // Only clears the error and shows the spinner when nothing is listed yet. For example, a
        // retry after a cached load keeps the grid on screen.
        state = state.copy(
            isLoading = state.products.isEmpty(),
            error = null,
        )
        try {
            // The five requests run concurrently on the IO dispatcher as children of this effect,
            // and each returns a Result that is unwrapped after all of them are started.
            val profileLoad = async(Dispatchers.IO) { profileDeferred(client) }
            val pricingLoad = async(Dispatchers.IO) { pricingDeferred(client) }
            val productsLoad = async(Dispatchers.IO) { productsDeferred(client) }
            val ordersLoad = async(Dispatchers.IO) { fetchPaymentOrders(client) }
            val balanceLoad = async(Dispatchers.IO) { fetchPaymentBalance(client) }
            // A profile failure is not fatal. The skip flag keeps its previous or cached value,
            // and the failure is only logged.
            val profileResult = profileLoad.await()
            profileResult.getOrNull()?.let { skipGooglePayments ->
                canSkipPayments = skipGooglePayments
            }
            profileResult.exceptionOrNull()?.let { error ->
                LimeLog.warning("PAYMENT_FLOW profile_load_failed error=${error.message ?: ""}")
            }
            // getOrThrow turns a pricing, products, orders or balance failure into an exception,
            // which lands in the catch below and clears the product list.
            val pricing = pricingLoad.await().getOrThrow()
            // Keeps the rate at least 1 cent per minute, so a server value of 0 or a negative
            // value becomes 1 before any playtime estimate uses it.
            val pricePerMinute = pricing.priceCentsPerMinute.coerceAtLeast(1)
            // Entries without a uuid or a billing id are dropped here, so the grid never shows a
            // product that could not be billed.
            val products = productsLoad.await().getOrThrow().mapNotNull { product ->
                product.toTopUpProduct(pricePerMinute)
            }
            val orders = ordersLoad.await().getOrThrow()
            // If the order history shows the new-user pack was already paid, every new-user gift
            // product is hidden.
            val visibleProducts = products.availableTopUpProducts(orders.hasClaimedNewUserGift())
            val balance = balanceLoad.await().getOrThrow()
            val balanceCents = balance.balanceCents.toInt()
            // Builds a whole new state, so any field not listed here returns to its TopUpState
            // default. The agreement flag is re-read from preferences rather than carried over.
            state = TopUpState(
                isLoading = false,
                currentBalance = balanceCents,
                playtimeHours = estimatePlayHours(
                    balanceCents = balanceCents,
                    priceCentsPerMinute = pricePerMinute,
                ),
                playtimePriceCentsPerMinute = pricePerMinute,
                products = visibleProducts,
                selectedProductId = visibleProducts.firstOrNull { it.productUuid == initialProductUuid }?.productUuid
                    ?: visibleProducts.getOrNull(1)?.productUuid
                    ?: visibleProducts.firstOrNull()?.productUuid,
                isAgreementChecked = context.getSharedPreferences("synos_pay", android.content.Context.MODE_PRIVATE)
                    .getBoolean("payment_agreed", false),
            )
            // The cache is updated only after a fully successful load, together with the current
            // skip flag.
            TopUpCenterMemoryCache.save(state, canSkipPayments)
        } catch (error: Exception) {
            // Re-reads the agreement flag so a value toggled during the load is not lost.
            val agreed = context.getSharedPreferences("synos_pay", android.content.Context.MODE_PRIVATE)
                .getBoolean("payment_agreed", false)
            // Keeps a known price and otherwise falls back to 50 cents per minute. Clearing
            // products and the selection makes the screen show the empty retry prompt. The error
            // falls back to a localized "load failed" string when the exception has no message.
            state = state.copy(
                isLoading = false,
                playtimePriceCentsPerMinute = if (state.playtimePriceCentsPerMinute > 0) state.playtimePriceCentsPerMinute else 50,
                products = emptyList(),
                selectedProductId = null,
                isAgreementChecked = agreed,
                error = error.message ?: context.getString(R.string.load_failed_retry),
            )
        }
    }

    // Runs when billing connects or the product list changes. Writing the priced list back changes
    // the key once, then the next pass yields an equal list, so the effect stops restarting.
    LaunchedEffect(billingState, state.products) {
        if (billingState == BillingState.Connected && state.products.isNotEmpty()) {
            // Queries one-time (INAPP) details for every listed product, using billingProductId,
            // which is googleProductId or, failing that, googleSku.
            val queryResult = sharedBillingManager.queryProductDetailsWithResult(
                productIds = state.products.map(Product::billingProductId),
                productType = BillingProductType.INAPP,
            )
            // If two details share a productId, associateBy keeps the last one.
            productDetailsById = queryResult.productDetailsList.associateBy { it.productId }
            productQueryFailuresById = queryResult.failures.mapValues { it.value.debugMessage }
            // A product with no returned details keeps its server price, because
            // withLocalizedPrice returns it unchanged.
            state = state.copy(
                products = state.products.map { product ->
                    product.withLocalizedPrice(productDetailsById[product.billingProductId])
                },
            )
            TopUpCenterMemoryCache.save(state, canSkipPayments)
        }
    }

    // A local function, so it reads the state at click time, not the state from when it was
    // defined.
    fun startPurchase() {
        // A stale selectedProductId that matches no listed product makes this a no-op.
        val selectedProduct = state.products.firstOrNull { it.productUuid == state.selectedProductId }
        if (selectedProduct != null) {
            val useTestPaymentSkip = canUseTestPaymentSkip(canSkipPayments)
            SynosAnalytics.log("purchase_start", mapOf("purchase_type" to "top_up", "provider" to if (useTestPaymentSkip) "test_skip" else "wechat", "product_id" to selectedProduct.productUuid))
            // isPurchasing and the pending uuid are set before any network call, so the overlay
            // appears and the confirm button disables right away.
            coroutineScope.launch {
                state = state.copy(isPurchasing = true)
                pendingPurchaseProductUuid = selectedProduct.productUuid
                try {
                    // Creates the server order on IO. The attempt carries the attemptUuid, the
                    // orderUuid and the parameters used to launch the pay flow.
                    val attempt = withContext(Dispatchers.IO) {
                        purchaseAttempt(client, selectedProduct)
                    }
                    // The launch is recorded before the pay flow starts, so a purchase arriving
                    // later can be matched to this attempt through findAttemptUuidForPurchase.
                    billingAttemptStore.recordLaunch(
                        attemptUuid = attempt.attemptUuid,
                        orderUuid = attempt.orderUuid,
                        productUuid = selectedProduct.productUuid,
                        googleProductId = selectedProduct.billingProductId,
                        productType = BillingProductType.INAPP,
                    )
                    if (!useTestPaymentSkip) {
                        // start returns whether the pay flow was launched. The outcome arrives
                        // later through TopUpPurchaseLauncher, which receives the same state,
                        // dialog and pending holders so it can settle this screen's state.
                        val launched = WeChatPayBridge.start(
                            context = context,
                            appId = "YOUR_WECHAT_APP_ID",
                            params = attempt.wechatPayParams,
                            callback = TopUpPurchaseLauncher(
                                coroutineScope = coroutineScope,
                                product = selectedProduct,
                                purchaseCancelledTitle = purchaseCancelledTitle,
                                purchaseCancelledMessage = purchaseCancelledMessage,
                                onPurchaseFlowSettled = onPurchaseFlowSettled,
                                onPurchaseFinished = onPurchaseFinished,
                                purchaseSuccessTitle = purchaseSuccessTitle,
                                context = context,
                                purchaseFailedTitle = purchaseFailedTitle,
                                purchaseFailedMessage = purchaseFailedMessage,
                                stateDelegate = stateHolder,
                                pendingPurchaseProductUuidDelegate = pendingPurchaseProductUuidState,
                                dialogDelegate = purchaseCheckpointState,
                                client = client,
                                attempt = attempt,
                            ),
                        )
                        // When no flow was launched, everything set at the start is undone and the
                        // attempt is marked as failed, so it is not treated as awaiting a result.
                        if (!launched) {
                            SynosAnalytics.log("purchase_failed", mapOf("purchase_type" to "top_up", "provider" to "wechat", "reason" to "provider_unavailable"))
                            state = state.copy(isPurchasing = false)
                            pendingPurchaseProductUuid = null
                            billingAttemptStore.markLaunchFailed(attempt.attemptUuid)
                            purchaseCheckpoint = TopUpDialog(
                                title = purchaseFailedTitle,
                                message = "微信支付不可用，请安装微信后重试。",
                                iconType = CommonDialogContract.IconType.Error,
                            )
                        }
                        // After a successful launch, isPurchasing stays true until the launcher
                        // callback settles it.
                        return@launch
                    }

                    val verifyResult = withContext(kotlinx.coroutines.Dispatchers.IO) {
                        SkipPaymentVerification(client, attempt)()
                    }
                    billingAttemptStore.markVerified(attempt.attemptUuid)
                    val balance = withContext(kotlinx.coroutines.Dispatchers.IO) {
                        FetchPaymentBalance(client)()
                    }
                    state = state.copy(
                        currentBalance = balance.balanceCents.toInt(),
                        playtimeHours = estimatePlayHours(
                            balanceCents = balance.balanceCents.toInt(),
                            priceCentsPerMinute = state.playtimePriceCentsPerMinute,
                        ),
                        isPurchasing = false,
                    )
                    TopUpCenterMemoryCache.save(state, canSkipPayments)
                    SynosAnalytics.log("purchase_success", mapOf("purchase_type" to "top_up", "provider" to "test_skip", "product_id" to selectedProduct.productUuid))
                    onPurchaseFinished(selectedProduct.productUuid)
                    pendingPurchaseProductUuid = null
                    purchaseCheckpoint = TopUpDialog(
                        title = purchaseSuccessTitle,
                        message = context.getString(
                            R.string.payment_success_message_format,
                            verifyResult.instantGrantTokens + verifyResult.dailyGrantTokens,
                            balance.balanceCents,
                        ),
                        iconType = CommonDialogContract.IconType.Success,
                    )
                    onPurchaseFlowSettled(true)
                    LimeLog.info(
                        "PAYMENT_FLOW top_up_test_skip_success " +
                            "attempt_uuid=${attempt.attemptUuid}",
                    )
                } catch (error: IOException) {
                    // Only IOException is caught here, which covers failures from purchaseAttempt
                    // and the calls after it.
                    SynosAnalytics.log("purchase_failed", mapOf("purchase_type" to "top_up", "provider" to "order_api", "reason" to error.javaClass.simpleName))
                    // When the server says the first-purchase pack was already claimed, it is
                    // shown as an info notice instead of an error, and the gift products are
                    // removed.
                    val isNewUserGift = isNewUserGiftAlreadyClaimedError(error)
                    state = state.copy(isPurchasing = false)
                    if (isNewUserGift) {
                        // The current selection is kept if it survives the filter, otherwise the
                        // second and then the first product is chosen. For example, [Gift, A, B]
                        // with Gift selected becomes [A, B] with B selected.
                        val filteredProducts = state.products.filterNot { it.isNewUserGiftProduct() }
                        val selectedId = state.selectedProductId
                        state = state.copy(
                            products = filteredProducts,
                            selectedProductId = selectedId
                                ?.takeIf { candidate -> filteredProducts.any { it.productUuid == candidate } }
                                ?: filteredProducts.getOrNull(1)?.productUuid
                                ?: filteredProducts.firstOrNull()?.productUuid,
                        )
                    }
                    pendingPurchaseProductUuid = null
                    purchaseCheckpoint = TopUpDialog(
                        title = if (isNewUserGift) checkoutTitle else purchaseFailedTitle,
                        message = if (isNewUserGift) newUserGiftClaimedMessage else userFacingPaymentMessage(error, purchaseFailedMessage),
                        iconType = if (isNewUserGift) CommonDialogContract.IconType.Info else CommonDialogContract.IconType.Error,
                    )
                }
            }
        }
    }

    // Both the history icon and the usage-log link open the same order records. Retry bumps
    // reloadKey, which restarts the load effect.
    TopUpCenterScreen(
        state = state,
        onBack = onBack,
        onHistoryClick = onOrderRecordsClick,
        onUsageLogClick = onOrderRecordsClick,
        onRetry = { reloadKey += 1 },
        onSelectSku = { productId ->
            state = state.copy(selectedProductId = productId)
        },
        onAgreementChange = {
            val newChecked = !state.isAgreementChecked
            context.getSharedPreferences("synos_pay", android.content.Context.MODE_PRIVATE)
                .edit().putBoolean("payment_agreed", newChecked).apply()
            state = state.copy(isAgreementChecked = newChecked)
        },
        onConfirmPurchase = {
            if (state.isAgreementChecked) {
                // Reached only with the agreement checked. Without it, a checkout notice asks the
                // user to accept first.
                startPurchase()
            } else {
                purchaseCheckpoint = TopUpDialog(
                    title = context.getString(R.string.member_checkout_title),
                    message = context.getString(R.string.payment_agreement_required),
                    iconType = CommonDialogContract.IconType.Info,
                )
            }
        },
        modifier = modifier,
    )

    // The message is passed twice: as plain text and, through the content slot, as annotated text
    // styled with the purple underlined link style.
    purchaseCheckpoint?.let { checkpoint ->
        CommonDialog(
            show = true,
            title = checkpoint.title,
            message = checkpoint.message,
            content = {
                val annotated = CaijiLegalLinks.annotate(
                    context,
                    checkpoint.message,
                    TextLinkStyles(
                        style = SpanStyle(
                            color = Color(0xFF3929A2),
                            textDecoration = TextDecoration.Underline,
                        ),
                    ),
                )
                Text(
                    text = annotated,
                    color = Color(0xFF666666),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = 20.sp,
                )
            },
            iconType = checkpoint.iconType,
            onDismiss = { purchaseCheckpoint = null },
            onConfirm = { purchaseCheckpoint = null },
        )
    }
}

/**
 * Returns the same list unchanged when the gift has not been claimed. Otherwise it filters with
 * the same three-way gift test used after a purchase failure.
 */
fun List<Product>.availableTopUpProducts(hasClaimedNewUserGift: Boolean): List<Product> {
    return if (hasClaimedNewUserGift) {
        filterNot { it.isNewUserGiftProduct() }
    } else {
        this
    }
}

private fun CloudGameV1Client.PaymentProduct.toTopUpProduct(priceCentsPerMinute: Int): Product? {
    // A product needs a non-blank uuid and either a googleProductId or a googleSku, or it is
    // dropped. Product.billingProductId bills as googleProductId, falling back to googleSku. The
    // name falls back to the uuid.
    // Instant tokens are the card's base amount and the daily grant its "+N" bonus.
    val resolvedBillingProductId = googleProductId.ifBlank { googleSku }
    return if (productUuid.isBlank() || resolvedBillingProductId.isNullOrBlank()) {
        null
    } else {
        // Example: 100 instant tokens plus 20 daily gives totalTokens 120, which also drives
        // estimatedPlayMinutes at the given per-minute price.
        val tokenCount = instantGrantTokens + dailyGrantTokens
        Product(
            productUuid = productUuid,
            googleSku = googleSku,
            name = name?.takeIf { it.isNotBlank() } ?: productUuid,
            description = description,
            promoDescription = promoDescription?.takeIf { it.isNotBlank() },
            productType = Product.ProductType.TopUp,
            googleProductId = googleProductId.takeIf { it.isNotBlank() },
            googleBasePlanId = googleBasePlanId?.takeIf { it.isNotBlank() },
            googleOfferId = googleOfferId?.takeIf { it.isNotBlank() },
            baseTokens = instantGrantTokens,
            bonusTokens = dailyGrantTokens,
            totalTokens = tokenCount,
            price = price,
            currencyCode = currencyCode,
            estimatedPlayMinutes = estimatePlayMinutes(
                tokenCount = tokenCount,
                priceCentsPerMinute = priceCentsPerMinute,
            ),
            packageType = packageType,
        )
    }
}

/**
 * A product counts as the gift if any one of these holds: the uuid or googleSku equals
 * "token_pack_newuser", or packageType equals 2.
 */
private fun Product.isNewUserGiftProduct(): Boolean {
    return productUuid == "token_pack_newuser" || googleSku == "token_pack_newuser" || packageType == 2
}

/**
 * Matches only on productUuid, and lowercases the status first. For example, "PAID" or "Completed"
 * counts as claimed, while "pending" does not.
 */
internal fun List<CloudGameV1Client.PaymentOrderRecord>.hasClaimedNewUserGift(): Boolean {
    return any { order ->
        order.productUuid == "token_pack_newuser" &&
            order.status.lowercase() in setOf("paid", "completed", "success")
    }
}

/**
 * Example: with products [A, B, C], withSelectedProduct("C") selects C. withSelectedProduct("X")
 * keeps the current selection if it is still listed, otherwise picks B, and falls back to A for a
 * one-item list. An empty list gives null.
 */
internal fun TopUpState.withSelectedProduct(productId: String?): TopUpState {
    return if (
        productId != null &&
        products.any { product -> product.productUuid == productId }
    ) {
        copy(selectedProductId = productId)
    } else {
        copy(
            selectedProductId = selectedProductId
                ?.takeIf { selectedId -> products.any { product -> product.productUuid == selectedId } }
                ?: products.getOrNull(1)?.productUuid
                ?: products.firstOrNull()?.productUuid,
        )
    }
}

/**
 * Checks the exception message and, for V1Exception, also the server message and detail. Null
 * entries are skipped by the safe call, and the match is a case-insensitive substring.
 */
private fun isNewUserGiftAlreadyClaimedError(error: IOException): Boolean {
    val messages = buildList {
        add(error.message)
        if (error is CloudGameV1Client.V1Exception) {
            add(error.serverMessage)
            add(error.detail)
        }
    }
    return messages.any { message ->
        message?.contains("first purchase package already claimed", ignoreCase = true) == true
    }
}

/**
 * For V1Exception, uses the server message, then the detail, then the fallback. For other errors,
 * a message that is blank or begins with "{" after leading spaces falls back. For example, "
 * {\"code\":1}" shows the fallback string.
 */
internal fun userFacingPaymentMessage(error: IOException, fallback: String): String {
    if (error is CloudGameV1Client.V1Exception) {
        return error.serverMessage?.takeIf(String::isNotBlank)
            ?: error.detail?.takeIf(String::isNotBlank)
            ?: fallback
    }
    return error.message?.takeIf { message -> message.isNotBlank() && !message.trimStart().startsWith("{") }
        ?: fallback
}

/**
 * Only the one-time purchase offer is used. Without it, or without details, the product is
 * returned unchanged. priceAmountMicros counts millionths of the currency unit, so 6000000 means
 * 6.00.
 */
private fun Product.withLocalizedPrice(productDetails: ProductDetails?): Product {
    val priceFromGoogle = productDetails
        ?.oneTimePurchaseOfferDetails
        ?: return this
    return copy(
        localizedPrice = Product.LocalizedPrice(
            priceAmountMicros = priceFromGoogle.priceAmountMicros,
            currencyCode = priceFromGoogle.priceCurrencyCode,
        ),
    )
}

private fun estimatePlayMinutes(tokenCount: Int, priceCentsPerMinute: Int): Int {
    return estimatePlayMinutesFromTokens(tokenCount, priceCentsPerMinute)
}

internal fun estimatePlayHours(balanceCents: Int, priceCentsPerMinute: Int): Double {
    return estimatePlayHoursFromTokens(balanceCents, priceCentsPerMinute)
}

/**
 * Get Activity from Context, handling ContextWrapper chain
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/**
 * Hashes the platform-default encoding of the string and formats each byte as two lowercase hex
 * digits, giving 64 characters. The mask removes the sign of negative bytes.
 */
private fun sha256Hex(value: String): String {
    return MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray())
        .joinToString("") { byte -> "%02x".format(byte.toInt() and 0xff) }
}

/**
 * Returns the first 12 hex characters of the hash, which lets logs correlate purchase tokens
 * without printing them. A blank input gives "-".
 */
private fun sha256Short(value: String): String {
    if (value.isBlank()) {
        return "-"
    }
    return sha256Hex(value).take(12)
}

private fun canUseTestPaymentSkip(canSkipGooglePayments: Boolean): Boolean {
    return false
}


/**
 * Handles a billing Purchase for a top-up. The MutableState arguments are the route's own holders,
 * so writes here update the screen, and the coroutine runs in the given scope.
 */
internal fun verifyTopUpPurchase(
    coroutineScope: CoroutineScope,
    attemptStore: BillingAttemptStore,
    purchaseFailedTitle: String,
    purchaseFailedMessage: String,
    onPurchaseFinished: (String) -> Unit,
    purchaseSuccessTitle: String,
    context: Context,
    onPurchaseFlowSettled: (Boolean) -> Unit,
    checkoutTitle: String,
    newUserGiftClaimedMessage: String,
    state: MutableState<TopUpState>,
    dialog: MutableState<TopUpDialog?>,
    client: CloudGameV1Client,
    canSkipGooglePayments: MutableState<Boolean>,
    pendingPurchaseProductUuid: MutableState<String?>,
    purchase: Purchase,
) {
    val billingAttemptStore = attemptStore
    val purchaseToVerify = purchase
    // These delegated locals write through to the passed holders. Reading state inside the
    // coroutine therefore sees the latest value at that moment.
    var state by state
    var purchaseCheckpoint by dialog
    val canSkipPayments by canSkipGooglePayments
    var pendingPurchaseProductUuid by pendingPurchaseProductUuid
    coroutineScope.launch {
        // The purchase must match an attempt recorded by recordLaunch. If none is found, the user
        // gets a generic failure and nothing is sent to the server.
        val attemptUuid = billingAttemptStore.findAttemptUuidForPurchase(
            purchase = purchaseToVerify,
            productType = BillingProductType.INAPP,
        )
        if (attemptUuid.isNullOrBlank()) {
            SynosAnalytics.log("purchase_failed", mapOf("purchase_type" to "top_up", "provider" to "google_play", "reason" to "missing_attempt"))
            // Only a 12-character hash of the purchase token is logged.
            LimeLog.warning("PAYMENT_FLOW top_up_verify_missing_attempt order_id=${purchaseToVerify.orderId.orEmpty()} token_digest=${sha256Short(purchaseToVerify.purchaseToken)}")
            state = state.copy(isPurchasing = false)
            purchaseCheckpoint = TopUpDialog(
                title = purchaseFailedTitle,
                message = purchaseFailedMessage,
                iconType = CommonDialogContract.IconType.Error,
            )
            return@launch
        }
        // The token is stored against the attempt before verification, so it is kept even if the
        // server call below fails.
        billingAttemptStore.recordPurchaseToken(
            attemptUuid = attemptUuid,
            purchaseToken = purchaseToVerify.purchaseToken,
            googleOrderId = purchaseToVerify.orderId,
        )
        try {
            LimeLog.info("PAYMENT_FLOW top_up_verify_start attempt_uuid=$attemptUuid order_id=${purchaseToVerify.orderId.orEmpty()} token_digest=${sha256Short(purchaseToVerify.purchaseToken)}")
            val verifyResult = withContext(Dispatchers.IO) {
                // Verification runs on IO and throws IOException on failure, which leads to
                // markVerifyFailed below.
                VerifyPaymentOrder(
                    client = client,
                    attemptUuid = attemptUuid,
                    purchase = purchaseToVerify,
                )()
            }
            // An attempt is marked verified only after the server accepts the purchase. The
            // balance is then fetched fresh, rather than computed from the granted tokens.
            billingAttemptStore.markVerified(attemptUuid)
            val balance = withContext(Dispatchers.IO) {
                FetchPaymentBalance(client)()
            }
            state = state.copy(
                currentBalance = balance.balanceCents.toInt(),
                playtimeHours = estimatePlayHours(
                    balanceCents = balance.balanceCents.toInt(),
                    priceCentsPerMinute = state.playtimePriceCentsPerMinute,
                ),
                isPurchasing = false,
            )
            TopUpCenterMemoryCache.save(state, canSkipPayments)
            // A blank productUuid from the server falls back to the pending uuid, or to an empty
            // string if none is pending.
            SynosAnalytics.log("purchase_success", mapOf("purchase_type" to "top_up", "provider" to "google_play", "product_id" to verifyResult.productUuid.ifBlank { pendingPurchaseProductUuid.orEmpty() }))
            onPurchaseFinished(verifyResult.productUuid.ifBlank { pendingPurchaseProductUuid.orEmpty() })
            pendingPurchaseProductUuid = null
            purchaseCheckpoint = TopUpDialog(
                title = purchaseSuccessTitle,
                message = context.getString(
                    R.string.payment_success_message_format,
                    verifyResult.instantGrantTokens + verifyResult.dailyGrantTokens,
                    balance.balanceCents,
                ),
                iconType = CommonDialogContract.IconType.Success,
            )
            onPurchaseFlowSettled(true)
            LimeLog.info("PAYMENT_FLOW top_up_verify_success attempt_uuid=$attemptUuid order_id=${purchaseToVerify.orderId.orEmpty()}")
        } catch (error: IOException) {
            SynosAnalytics.log("purchase_failed", mapOf("purchase_type" to "top_up", "provider" to "google_play", "reason" to error.javaClass.simpleName))
            billingAttemptStore.markVerifyFailed(attemptUuid)
            LimeLog.warning("PAYMENT_FLOW top_up_verify_failed attempt_uuid=$attemptUuid error=${error.message ?: ""}")
            val isNewUserGift = isNewUserGiftAlreadyClaimedError(error)
            state = state.copy(isPurchasing = false)
            pendingPurchaseProductUuid = null
            purchaseCheckpoint = TopUpDialog(
                title = if (isNewUserGift) checkoutTitle else purchaseFailedTitle,
                message = if (isNewUserGift) newUserGiftClaimedMessage else userFacingPaymentMessage(error, purchaseFailedMessage),
                iconType = if (isNewUserGift) CommonDialogContract.IconType.Info else CommonDialogContract.IconType.Error,
            )
        }
    }
}

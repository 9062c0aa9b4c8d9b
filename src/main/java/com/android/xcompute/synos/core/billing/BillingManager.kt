/*
 * Wraps the Play Billing client to connect to the billing service, look up product details and
 * relay purchase results. connect() builds and starts the client, and its listener moves
 * billingState between Connecting, Connected, ConnectionFailed and Idle. Product lookups need a
 * ready client and are served from an in-memory cache when every requested product is cached and
 * younger than ten minutes. Otherwise they suspend on an async Play query. Purchase updates and
 * purchase queries are posted to the main thread, where they update billingState and call the
 * registered PurchaseCallback or the given lambdas.
 */
package com.android.xcompute.synos.core.billing

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.limelight.LimeLog
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BillingManager(private val context: Context) : PurchasesUpdatedListener {
    /**
     * Receives purchase outcomes from onPurchasesUpdated. Every call is made on the main thread
     * through mainHandler.
     */
    interface PurchaseCallback {
        fun onPurchaseSuccess(purchase: Purchase)
        fun onPurchasePending(purchase: Purchase)
        fun onPurchaseFailed(responseCode: Int, debugMessage: String)
        fun onPurchaseCancelled()
        fun onItemAlreadyOwned(purchase: Purchase?)
    }

    /**
     * Stays null until connect() runs. Product queries and purchase queries check it and report
     * failure instead of calling the service.
     */
    private var billingClient: BillingClient? = null
    /**
     * Optional listener. Outcomes that arrive while it is null still update billingState but reach
     * no callback.
     */
    private var purchaseCallback: PurchaseCallback? = null
    private var billingFlowActive = false
    /**
     * Bound to the main looper so that purchase results from the billing library reach callers on
     * the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Only this class writes it. Observers read the read-only billingState view below.
     */
    private val _billingState = MutableStateFlow<BillingState>(BillingState.Idle)
    val billingState: StateFlow<BillingState> = _billingState.asStateFlow()

    /**
     * loadedAtMs comes from SystemClock.elapsedRealtime(), so age checks are unaffected by
     * wall-clock changes.
     */
    private data class CachedProductDetails(
        val details: ProductDetails,
        val loadedAtMs: Long,
    )

    /**
     * Keys come from productCacheKey, so the same id under two product types is cached twice.
     * Expired entries are only skipped on read and overwritten on the next fetch, never removed.
     */
    private val productDetailsCache = LinkedHashMap<String, CachedProductDetails>()

    companion object {
        // 10 × 60 × 1000 = 600,000 ms, which is ten minutes of elapsed realtime.
        private const val PRODUCT_DETAILS_CACHE_TTL_MS = 10 * 60 * 1000L
    }

    fun setPurchaseCallback(callback: PurchaseCallback) {
        this.purchaseCallback = callback
    }

    fun clearPurchaseCallback() {
        this.purchaseCallback = null
    }

    /**
     * Returns at once when the current client is ready. Otherwise it builds a new client on every
     * call, replacing any earlier one, and starts its connection.
     */
    fun connect() {
        val currentClient = billingClient
        if (currentClient != null && currentClient.isReady) {
            _billingState.value = BillingState.Connected
            return
        }

        _billingState.value = BillingState.Connecting

        // Enables pending transactions for one-time products and prepaid plans. The library then
        // reports such purchases with state PENDING, which handlePurchase routes to
        // onPurchasePending.
        val pendingPurchasesParams = PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .enablePrepaidPlans()
            .build()

        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases(pendingPurchasesParams)
            .enableAutoServiceReconnection()
            .build()

        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A non-OK setup keeps the client instance, so a later connect() call sees it is
                // not ready and builds a fresh one.
                _billingState.value = if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    BillingState.Connected
                } else {
                    BillingState.ConnectionFailed(billingResult.responseCode, billingResult.debugMessage)
                }
            }

            // Resets to Idle so that observers see the service as unavailable.
            override fun onBillingServiceDisconnected() {
                _billingState.value = BillingState.Idle
            }
        })
    }

    /**
     * Normalises the ids and refuses to query without a ready client. It answers from the cache
     * when possible and otherwise suspends until Play replies. The result holds the details found
     * plus one failure entry for each requested id that got no details.
     */
    suspend fun queryProductDetailsWithResult(
        productIds: List<String>,
        productType: BillingProductType
    ): BillingProductDetailsQueryResult {
        // For example, [" pro", "pro", ""] becomes ["pro"]. Whitespace is trimmed, blanks are
        // dropped and duplicates are removed in first-seen order.
        val requestedProductIds = productIds
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        if (requestedProductIds.isEmpty()) {
            // An input with no usable ids returns a result built from the defaults, without
            // touching the client or logging anything.
            return BillingProductDetailsQueryResult()
        }

        val client = billingClient
        if (client == null) {
            // The code -1 marks failures detected locally, before any Play call.
            return failedProductDetailsQuery(
                requestedProductIds,
                productType,
                responseCode = -1,
                debugMessage = "Billing client is not initialized"
            )
        }
        if (!client.isReady) {
            return failedProductDetailsQuery(
                requestedProductIds,
                productType,
                responseCode = -1,
                debugMessage = "Billing service is not connected"
            )
        }

        // The cache is all or nothing. One missing or expired id sends the whole list to Play.
        getCachedProductDetails(requestedProductIds, productType)?.let { cached ->
            return BillingProductDetailsQueryResult(productDetailsList = cached)
        }

        val queryProductDetailsParamsList = requestedProductIds.map { productId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType.playProductType)
                .build()
        }

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(queryProductDetailsParamsList)
            .build()

        return suspendCancellableCoroutine { continuation ->
            // Guards against resuming the continuation more than once.
            val resumed = AtomicBoolean(false)

            client.queryProductDetailsAsync(
                params,
                object : ProductDetailsResponseListener {
                    override fun onProductDetailsResponse(
                        billingResult: BillingResult,
                        queryProductDetailsResult: QueryProductDetailsResult
                    ) {
                        val productDetailsList =
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                // A null list from an OK response is treated as empty, just like a
                                // non-OK response.
                                queryProductDetailsResult.productDetailsList ?: emptyList()
                            } else {
                                emptyList()
                            }
                        // Caching happens before the resumed check, so a repeated listener call
                        // would still refresh the cache without resuming twice.
                        if (productDetailsList.isNotEmpty()) {
                            cacheProductDetails(productDetailsList, productType)
                        }
                        if (resumed.compareAndSet(false, true)) {
                            // This runs after cacheProductDetails, so the fresh results are
                            // already cached and are found there. Ids that Play omitted but that
                            // still hold an unexpired cache entry are also returned.
                            val mergedProductDetailsList =
                                mergeFreshProductDetails(requestedProductIds, productType, productDetailsList)
                            val returnedProductIds = mergedProductDetailsList
                                .mapTo(linkedSetOf()) { it.productId }
                            // Failures cover only ids that are missing from the merged list. An id
                            // served from the cache therefore never gets a failure entry, even if
                            // Play listed it as unfetched.
                            val failures = if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                val unfetched = queryProductDetailsResult.unfetchedProductList
                                val unfetchedByProductId = unfetched.associate { unfetchedProduct ->
                                    unfetchedProduct.productId to BillingProductQueryFailure(
                                        productId = unfetchedProduct.productId,
                                        productType = unfetchedProduct.productType,
                                        statusCode = unfetchedProduct.statusCode,
                                        billingResponseCode = billingResult.responseCode,
                                        debugMessage = billingResult.debugMessage
                                    )
                                }
                                requestedProductIds
                                    .filter { it !in returnedProductIds }
                                    .associateWith { productId ->
                                        unfetchedByProductId[productId] ?: BillingProductQueryFailure(
                                            productId = productId,
                                            productType = productType.playProductType,
                                            statusCode = 0,
                                            billingResponseCode = billingResult.responseCode,
                                            debugMessage = "Google Play returned no product details or failure reason"
                                        )
                                    }
                            } else {
                                // After a non-OK response, every id without cached details fails
                                // with a null statusCode and the response's own code and message.
                                requestedProductIds
                                    .filter { it !in returnedProductIds }
                                    .associateWith { productId ->
                                        BillingProductQueryFailure(
                                            productId = productId,
                                            productType = productType.playProductType,
                                            statusCode = null,
                                            billingResponseCode = billingResult.responseCode,
                                            debugMessage = billingResult.debugMessage
                                        )
                                    }
                            }
                            // Logs one warning per failed id. The status code prints as "none"
                            // when it is null.
                            failures.values.forEach { failure ->
                                LimeLog.warning(
                                    "PAYMENT_FLOW product_details_unfetched " +
                                        "product_id=${failure.productId} " +
                                        "product_type=${failure.productType} " +
                                        "status_code=${failure.statusCode ?: "none"} " +
                                        "billing_response=${failure.billingResponseCode} " +
                                        "debug_message=${failure.debugMessage}"
                                )
                            }
                            continuation.resume(
                                BillingProductDetailsQueryResult(
                                    productDetailsList = mergedProductDetailsList,
                                    failures = failures
                                )
                            )
                        }
                    }
                }
            )
        }
    }

    /**
     * Builds one failure per id, all sharing the same code and message, with a null statusCode. It
     * logs each failure and returns them with no product details.
     */
    private fun failedProductDetailsQuery(
        productIds: List<String>,
        productType: BillingProductType,
        responseCode: Int,
        debugMessage: String
    ): BillingProductDetailsQueryResult {
        val failures = productIds.associateWith { productId ->
            BillingProductQueryFailure(
                productId = productId,
                productType = productType.playProductType,
                statusCode = null,
                billingResponseCode = responseCode,
                debugMessage = debugMessage
            )
        }
        failures.values.forEach { failure ->
            LimeLog.warning(
                "PAYMENT_FLOW product_details_query_failed " +
                    "product_id=${failure.productId} " +
                    "product_type=${failure.productType} " +
                    "billing_response=${failure.billingResponseCode} " +
                    "debug_message=${failure.debugMessage}"
            )
        }
        return BillingProductDetailsQueryResult(failures = failures)
    }

    /**
     * Returns the details in request order only if every id has an entry no older than the TTL.
     * For example, an entry loaded at 1,000 ms is still valid at 601,000 ms but not at 601,001 ms.
     */
    private fun getCachedProductDetails(
        productIds: List<String>,
        productType: BillingProductType
    ): List<ProductDetails>? {
        val nowMs = SystemClock.elapsedRealtime()
        val values = ArrayList<ProductDetails>(productIds.size)
        productIds.forEach { productId ->
            val cached = productDetailsCache[productCacheKey(productType, productId)] ?: return null
            // Uses a strict greater-than, so an entry exactly 600,000 ms old still counts.
            // mergeFreshProductDetails uses the matching <= test.
            if (nowMs - cached.loadedAtMs > PRODUCT_DETAILS_CACHE_TTL_MS) {
                return null
            }
            values.add(cached.details)
        }
        return values
    }

    private fun cacheProductDetails(
        productDetailsList: List<ProductDetails>,
        productType: BillingProductType
    ) {
        // A single timestamp for the whole batch means all of these entries expire together.
        val nowMs = SystemClock.elapsedRealtime()
        productDetailsList.forEach { details ->
            productDetailsCache[productCacheKey(productType, details.productId)] =
                CachedProductDetails(details = details, loadedAtMs = nowMs)
        }
    }

    /**
     * Walks the requested ids in order and prefers an unexpired cache entry over the fresh
     * response. Ids found in neither place are dropped, which is how they end up in the failure
     * map.
     */
    private fun mergeFreshProductDetails(
        requestedProductIds: List<String>,
        productType: BillingProductType,
        freshProductDetailsList: List<ProductDetails>
    ): List<ProductDetails> {
        val freshByProductId = freshProductDetailsList.associateBy { it.productId }
        val nowMs = SystemClock.elapsedRealtime()
        return requestedProductIds.mapNotNull { productId ->
            val cached = productDetailsCache[productCacheKey(productType, productId)]
            if (cached != null && nowMs - cached.loadedAtMs <= PRODUCT_DETAILS_CACHE_TTL_MS) {
                cached.details
            } else {
                freshByProductId[productId]
            }
        }
    }

    /**
     * Called by the billing client, which was registered with setListener in connect(). The
     * outcome is handled on the main thread. OK hands each purchase to handlePurchase, while
     * cancel, already-owned and other codes set the matching state and callback.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Cleared before the handler post, on the thread the billing library uses for this call.
        billingFlowActive = false

        mainHandler.post {
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // With several purchases, billingState ends up reflecting the last one
                    // handled.
                    purchases.orEmpty().forEach { purchase ->
                        handlePurchase(purchase)
                    }
                    // An OK result carrying no purchases leaves nothing to report, so the state
                    // goes back to Idle and no callback fires.
                    if (purchases.isNullOrEmpty()) {
                        _billingState.value = BillingState.Idle
                    }
                }

                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    _billingState.value = BillingState.Cancelled
                    purchaseCallback?.onPurchaseCancelled()
                }

                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    _billingState.value = BillingState.ItemAlreadyOwned
                    // Passes the first purchase, if any. The callback may receive null when the
                    // library sends no list.
                    purchaseCallback?.onItemAlreadyOwned(purchases?.firstOrNull())
                }

                else -> {
                    _billingState.value = BillingState.Error(
                        billingResult.responseCode,
                        billingResult.debugMessage
                    )
                    purchaseCallback?.onPurchaseFailed(
                        billingResult.responseCode,
                        billingResult.debugMessage
                    )
                }
            }
        }
    }

    /**
     * Queries the owned purchases of one product type. It reports each one in state PURCHASED to
     * onPurchaseFound, then calls onQueryFinished with their count. Without a ready client it
     * calls onQueryFinished(0) synchronously and nothing else.
     */
    fun queryPendingPurchasesWithCallback(
        productType: BillingProductType,
        onPurchaseFound: (Purchase) -> Unit,
        onQueryFinished: (Int) -> Unit
    ) {
        val client = billingClient
        if (client == null || !client.isReady) {
            onQueryFinished(0)
            return
        }

        val params = QueryPurchasesParams.newBuilder()
            .setProductType(productType.playProductType)
            .build()

        // Both lambdas run on the main thread. A non-OK response is reported as a count of 0, with
        // no separate error signal.
        client.queryPurchasesAsync(params) { billingResult, purchases ->
            mainHandler.post {
                val pendingPurchases = if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                } else {
                    emptyList()
                }
                pendingPurchases.forEach(onPurchaseFound)
                onQueryFinished(pendingPurchases.size)
            }
        }
    }

    /**
     * Maps a purchase's state to billingState and the callback. PURCHASED becomes Verifying and
     * PENDING becomes Pending. Any other state resets to Idle without calling the callback.
     */
    private fun handlePurchase(purchase: Purchase) {
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                _billingState.value = BillingState.Verifying(purchase)
                purchaseCallback?.onPurchaseSuccess(purchase)
            }
            Purchase.PurchaseState.PENDING -> {
                _billingState.value = BillingState.Pending(purchase)
                purchaseCallback?.onPurchasePending(purchase)
            }
            else -> {
                _billingState.value = BillingState.Idle
            }
        }
    }

    private fun productCacheKey(
        productType: BillingProductType,
        productId: String
    ): String {
        // For a type whose playProductType is "subs" and the id "pro", the key is "subs:pro". This
        // keeps the same id apart across product types.
        return "${productType.playProductType}:$productId"
    }
}

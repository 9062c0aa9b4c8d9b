/*
 * Builds the member center screen: it shows subscription plans, keeps one plan selected and starts
 * a purchase for it. On entry it seeds its state from MemberMemoryCache, then loads profile,
 * pricing, subscription status and products in parallel and writes them back to the cache. Server
 * products are mapped into MemberPlanUiModel lists, falling back to preview plans when none
 * arrive. Each plan list is tagged against the active subscription, and trial plans are removed
 * where they don't apply. A separate effect picks a default plan once profile and subscription
 * data are known. SubscribeNow hands the shared state holders to PurchaseFlowCoroutine, and
 * results surface through a single dialog slot.
 */
package com.limelight.ui.subscription

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialog
import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialogContract
import com.android.xcompute.synos.core.model.payment.ActiveSubscriptionSnapshot
import com.android.xcompute.synos.core.model.payment.SubscriptionPurchaseMode
import com.android.xcompute.synos.feature.subscription.membercenter.MemberBenefitCatalog
import com.android.xcompute.synos.feature.subscription.membercenter.MemberBenefitUiModel
import com.android.xcompute.synos.feature.subscription.membercenter.MemberCenterContract
import com.android.xcompute.synos.feature.subscription.membercenter.MemberCenterScreen
import com.android.xcompute.synos.feature.subscription.membercenter.MemberPlanUiModel
import com.android.xcompute.synos.feature.subscription.membercenter.memberCenterPreviewPlans
import com.android.xcompute.synos.feature.subscription.membercenter.resolveMemberPlanType
import com.limelight.LimeLog
import com.limelight.R
import com.limelight.backend.CloudGameV1Client
import com.limelight.backend.CloudGameV1Client.PaymentProduct
import com.limelight.backend.CloudGameV1Client.PaymentSubscriptionStatus
import com.limelight.compliance.CaijiLegalLinks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Renders the member center from cached and freshly loaded data; onPurchaseFlowSettled is
 * forwarded untouched to the purchase flow.
 */
@Composable
internal fun MemberCenterRoute(
    onBack: () -> Unit,
    onOrderRecordsClick: () -> Unit,
    onPurchaseFlowSettled: (Boolean) -> Unit = MemberCenterRouteBooleanCallback,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Read once per composition entry; a non-null cache marks profile and subscription as already
    // loaded, so a default plan is chosen without waiting for the network.
    val cachedState = remember { MemberCenterMemoryCache.get() }
    val fallbackPlans = memberCenterPreviewPlans()
    // The holders are handed to PurchaseFlowCoroutine, whose WeChat callback outlives a single
    // composition pass.
    val wechatPlansState = remember { mutableStateOf(cachedState?.serverPlans) }
    var wechatPlans by wechatPlansState
    // A null or empty server list falls back to the preview plans, and isFallbackData reports the
    // same condition to the screen.
    val baseWechatPlans = wechatPlans?.takeIf { it.isNotEmpty() } ?: fallbackPlans
    val activeSubscriptionState = remember { mutableStateOf<ActiveSubscriptionSnapshot?>(cachedState?.activeSubscription) }
    var activeSubscription by activeSubscriptionState
    val vipProTrialPurchasedState = remember { mutableStateOf(cachedState?.vipProTrialPurchased ?: false) }
    var vipProTrialPurchased by vipProTrialPurchasedState
    var isProfileLoaded by remember { mutableStateOf(cachedState != null) }
    // Starts at 50 when nothing is cached; the pricing response later replaces it.
    val playtimePriceState = remember { mutableIntStateOf(cachedState?.playtimePriceCentsPerMinute ?: 50) }
    var playtimePriceCentsPerMinute by playtimePriceState
    var wechatSubscriptionLoaded by remember { mutableStateOf(cachedState != null) }

    // Keyed on Unit, so the screen event is logged once each time this route enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        com.limelight.analytics.SynosAnalytics.screen("member_center", "MemberCenterRoute")
    }

    // Recomputed only when the plan source, subscription or trial flag changes; it marks the
    // current plan, then drops trial plans the user can't take.
    val wechatBasePlans = remember(baseWechatPlans, activeSubscription, vipProTrialPurchased) {
        baseWechatPlans
            .withWechatPurchaseState(activeSubscription)
            .filterAvailableTrialPlans(
                hasPurchasedVipProTrial = vipProTrialPurchased,
                activeSubscriptionIsTrial = activeSubscription?.isTrialOffer == true
            )
    }
    var selectedWechatPlanId by remember { mutableStateOf<String?>(null) }
    val dialogStateHolder = remember { mutableStateOf<MemberCenterDialog?>(null) }
    var dialogState by dialogStateHolder
    // Falls back to the first plan when nothing is selected yet or the id is no longer in the
    // list, so the screen has a selection before the default-selection effect runs.
    val selectedWechatPlan = wechatBasePlans.firstOrNull { it.productUuid == selectedWechatPlanId }
        ?: wechatBasePlans.firstOrNull()
    val checkoutTitle = stringResource(R.string.member_checkout_title)
    val productUnavailableMessage = stringResource(R.string.member_product_unavailable_message)
    val purchaseSuccessTitle = stringResource(R.string.member_purchase_success_title)
    val purchaseSuccessMessage = stringResource(R.string.member_purchase_success_message)
    val purchaseFailedTitle = stringResource(R.string.member_purchase_failed_title)
    val purchaseFailedMessage = stringResource(R.string.member_purchase_failed_message)
    val purchaseCancelledTitle = stringResource(R.string.member_purchase_cancelled_title)
    val purchaseCancelledMessage = stringResource(R.string.member_purchase_cancelled_message)
    // Kept as a holder, like the other states passed to PurchaseFlowCoroutine, so writes made by
    // the flow land in this composition's state.
    val isPurchasingState = remember { mutableStateOf(false) }
    var isPurchasing by isPurchasingState
    // Set once a default has been applied; together with userSelectedPlan it stops later data
    // updates from overriding the selection.
    var initialPlanSelectionApplied by remember { mutableStateOf(false) }
    var userSelectedPlan by remember { mutableStateOf(false) }

    // All four requests start at once on the IO dispatcher. Each is wrapped in runCatching, so a
    // failure becomes a Result instead of an exception that would cancel the sibling requests and
    // this effect.
    LaunchedEffect(Unit) {
        val profileDeferred = async(Dispatchers.IO) { runCatching { CloudGameV1Client().getProfile() } }
        val pricingDeferred = async(Dispatchers.IO) { runCatching { CloudGameV1Client().getPaymentPricing() } }
        val subscriptionDeferred = async(Dispatchers.IO) { runCatching { CloudGameV1Client().getSubscriptionStatus() } }
        val productsDeferred = async(Dispatchers.IO) { runCatching { CloudGameV1Client().getPaymentProducts(2) } }

        // Results are applied in a fixed order, awaiting each in turn, however the requests
        // finish.
        profileDeferred.await()
            .onSuccess { profile ->
                vipProTrialPurchased = profile.vipProTrialStatus != 1
                isProfileLoaded = true
            }
            .onFailure { throwable ->
                LimeLog.warning(
                    "PAYMENT_FLOW profile_load_failed error=${throwable.message.orEmpty()}",
                )
                // A failed profile still sets the loaded flag so the selection effect isn't
                // blocked; the trial flag keeps its cached value, or false.
                isProfileLoaded = true
            }

        // The rate is clamped to at least 1; on failure the cached value or 50 stays.
        pricingDeferred.await()
            .onSuccess { pricing ->
                playtimePriceCentsPerMinute = pricing.priceCentsPerMinute.coerceAtLeast(1)
            }
            .onFailure { throwable ->
                LimeLog.warning(
                    "PAYMENT_FLOW pricing_load_failed use_default_rate=true error=${throwable.message.orEmpty()}",
                )
            }

        subscriptionDeferred.await()
            .onSuccess { status ->
                activeSubscription = status.toActiveSubscriptionSnapshot()
                // Both outcomes set this flag, so a failed status call leaves activeSubscription
                // at its cached value but still unblocks default selection.
                wechatSubscriptionLoaded = true
            }
            .onFailure { throwable ->
                wechatSubscriptionLoaded = true
                LimeLog.warning(
                    "PAYMENT_FLOW subscription_status_load_failed error=${throwable.message.orEmpty()}",
                )
            }

        productsDeferred.await()
            .onSuccess { products ->
                val mappedPlans = products.toMemberPlans(context)
                // An empty mapped list keeps whatever plans were already held (cached, or null and
                // so preview), rather than clearing them.
                if (mappedPlans.isNotEmpty()) {
                    wechatPlans = mappedPlans
                    LimeLog.info(
                        "PAYMENT_FLOW products_loaded_from_server count=${mappedPlans.size} product_uuids=${mappedPlans.joinToString(",") { it.productUuid }}",
                    )
                } else {
                    LimeLog.warning("PAYMENT_FLOW products_server_empty use_preview_plans=true")
                }
            }
            .onFailure { throwable ->
                LimeLog.warning(
                    "PAYMENT_FLOW products_load_failed use_preview_plans=true error=${throwable.message.orEmpty()}",
                )
            }
        // Runs after all four results are applied, so values from failed calls are saved as they
        // stood, including a null plan list.
        MemberCenterMemoryCache.save(
            serverPlans = wechatPlans,
            activeSubscription = activeSubscription,
            vipProTrialPurchased = vipProTrialPurchased,
            playtimePriceCentsPerMinute = playtimePriceCentsPerMinute,
        )
    }

    // Re-runs whenever plans, subscription or trial flags change, so the selection can follow
    // fresh server data.
    LaunchedEffect(
        wechatBasePlans,
        activeSubscription,
        wechatSubscriptionLoaded,
        isProfileLoaded,
        vipProTrialPurchased,
    ) {
        // Waits until the list is non-empty and both profile and subscription are known, since the
        // default depends on all of them.
        if (wechatBasePlans.isEmpty() || !isProfileLoaded || !wechatSubscriptionLoaded) return@LaunchedEffect

        // A null id is never among the product uuids, so this is false before anything has been
        // chosen.
        val selectedPlanAvailable = selectedWechatPlanId in wechatBasePlans.map { it.productUuid }
        // Move the default selection to the trial plan when it is offered but not selected yet.
        val shouldReapplyDefaultSelection = !userSelectedPlan &&
            activeSubscription?.active != true &&
            !vipProTrialPurchased &&
            wechatBasePlans.any { it.isVipProTrialPlan() } &&
            !wechatBasePlans.any { it.productUuid == selectedWechatPlanId && it.isVipProTrialPlan() }
        // Re-resolves when the selection vanished from the list, or the user hasn't tapped a plan
        // and either no default was applied yet or the trial case holds. For example, a cache
        // saying the trial was bought, then a profile saying it wasn't, brings the trial plan back
        // and moves the selection to it.
        if (!selectedPlanAvailable || (!userSelectedPlan && (!initialPlanSelectionApplied || shouldReapplyDefaultSelection))) {
            selectedWechatPlanId = resolveDefaultSelectedPlanId(
                plans = wechatBasePlans,
                activeSubscription = activeSubscription,
                hasPurchasedVipProTrial = vipProTrialPurchased,
            )
            // The guard above means this is true whenever it is reached.
            initialPlanSelectionApplied = wechatSubscriptionLoaded
        }
    }

    // Selection, benefits and purchase mode all come from selectedWechatPlan, so they always
    // describe the same plan.
    val state = MemberCenterContract.State(
        productList = wechatBasePlans,
        selectedPlanId = selectedWechatPlan?.productUuid,
        selectedPlan = selectedWechatPlan,
        benefitList = selectedWechatPlan?.benefits.orEmpty(),
        isPurchasing = isPurchasing,
        activeSubscription = activeSubscription,
        purchaseMode = selectedWechatPlan?.purchaseMode,
        playtimePriceCentsPerMinute = playtimePriceCentsPerMinute,
        isFallbackData = wechatPlans.isNullOrEmpty(),
    )

    MemberCenterScreen(
        state = state,
        onIntent = { intent ->
            when (intent) {
                is MemberCenterContract.Intent.SelectPlan -> {
                    // Once set, only a selection that disappears from the list triggers
                    // re-resolution; the default and trial rules no longer apply.
                    userSelectedPlan = true
                    selectedWechatPlanId = intent.planId
                }
                MemberCenterContract.Intent.NavigateBack -> onBack()
                // A missing plan shows an error dialog instead of starting a purchase.
                MemberCenterContract.Intent.SubscribeNow -> {
                    // Captures the plan at tap time; later recompositions don't change what is
                    // bought.
                    val selectedPlan = selectedWechatPlan
                    if (selectedPlan == null) {
                        dialogState = MemberCenterDialog(
                            title = checkoutTitle,
                            message = productUnavailableMessage,
                            iconType = CommonDialogContract.IconType.Error,
                        )
                    } else {
                        com.limelight.analytics.SynosAnalytics.log(
                            "purchase_start",
                            mapOf(
                                "purchase_type" to "membership",
                                "provider" to "wechat",
                                "product_id" to selectedPlan.productUuid,
                            ),
                        )
                        // Launched in the remembered scope, so the flow is cancelled when this
                        // route leaves composition.
                        coroutineScope.launch {
                            PurchaseFlowCoroutine(
                                plan = selectedPlan,
                                purchaseFailedTitle = purchaseFailedTitle,
                                purchaseFailedMessage = purchaseFailedMessage,
                                context = context,
                                isPurchasing = isPurchasingState,
                                dialog = dialogStateHolder,
                                coroutineScope = coroutineScope,
                                purchaseCancelledTitle = purchaseCancelledTitle,
                                purchaseCancelledMessage = purchaseCancelledMessage,
                                onPurchaseFlowSettled = onPurchaseFlowSettled,
                                purchaseSuccessTitle = purchaseSuccessTitle,
                                purchaseSuccessMessage = purchaseSuccessMessage,
                                vipProTrialPurchased = vipProTrialPurchasedState,
                                activeSubscription = activeSubscriptionState,
                                serverPlans = wechatPlansState,
                                playtimePriceCentsPerMinute = playtimePriceState,
                            )()
                        }
                    }
                }
                // These intents do nothing on this route.
                MemberCenterContract.Intent.Retry -> Unit
                MemberCenterContract.Intent.InitData -> Unit
                MemberCenterContract.Intent.TellUsMore -> Unit
                MemberCenterContract.Intent.DismissPurchaseResultDialog -> Unit
            }
        },
        onOrderRecordsClick = onOrderRecordsClick,
        onPrivacyClick = { CaijiLegalLinks.open(context, "https://www.member-portal.example/privacyPolicy.html") },
        onTermsClick = { CaijiLegalLinks.open(context, "https://www.member-portal.example/VIPservice.html") },
        modifier = modifier,
    )

    // A single slot, so a new dialog replaces any open one; confirm and dismiss both clear it.
    dialogState?.let { dialog ->
        CommonDialog(
            show = true,
            title = dialog.title,
            message = dialog.message,
            iconType = dialog.iconType,
            showDismissButton = false,
            onDismiss = { dialogState = null },
            onConfirm = { dialogState = null },
        )
    }
}

/**
 * Picks the default plan id in priority order: the plan matching an active subscription, then the
 * trial plan if not yet bought, then a monthly vip plan, any vip plan, and finally the first plan.
 * It returns null only for an empty list.
 */
private fun resolveDefaultSelectedPlanId(
    plans: List<MemberPlanUiModel>,
    activeSubscription: ActiveSubscriptionSnapshot?,
    hasPurchasedVipProTrial: Boolean,
): String? {
    // An active subscription with no matching plan falls through to the later rules instead of
    // returning null.
    if (activeSubscription?.active == true) {
        plans.firstOrNull { activeSubscription.matchesWechatPlan(it) }?.let { return it.productUuid }
    }
    if (!hasPurchasedVipProTrial) {
        plans.firstOrNull { it.isVipProTrialPlan() }?.let { return it.productUuid }
    }
    return plans.firstOrNull { it.isDefaultVipMonthlyPlan() }?.productUuid
        ?: plans.firstOrNull { it.isVipTierPlan() }?.productUuid
        ?: plans.firstOrNull()?.productUuid
}

/**
 * Matches on product uuid first, then on the product id, then on tier code, returning at the first
 * rule that applies.
 */
private fun ActiveSubscriptionSnapshot.matchesWechatPlan(plan: MemberPlanUiModel): Boolean {
    // A blank uuid on the snapshot is skipped, so two blank uuids never count as a match.
    if (!productUuid.isNullOrBlank() && plan.productUuid == productUuid) return true
    val subscriptionGoogleProductId = googleProductId.orEmpty()
    val subscriptionBasePlanId = googleBasePlanId.orEmpty()
    if (subscriptionGoogleProductId.isNotBlank() && subscriptionGoogleProductId == plan.googleProductId.orEmpty()) {
        // When the product ids match, the result is final: a blank base plan id accepts any plan
        // with that product, otherwise the base plan ids must match and the tier check is never
        // reached.
        return subscriptionBasePlanId.isBlank() || subscriptionBasePlanId == plan.googleBasePlanId.orEmpty()
    }
    // Tier codes compare case-insensitively, e.g. "VIP" matches "vip"; a null plan tier never
    // matches.
    return !subscriptionTierCode.isNullOrBlank() &&
        plan.subscriptionTierCode.equals(subscriptionTierCode, ignoreCase = true)
}

/**
 * Joins the non-null identifiers and lowercases them. The plan counts as vip only if "vip" appears
 * and neither "pro" nor "max" does: tier "VIP" with uuid "vip_month" qualifies, while "vip pro"
 * does not.
 */
private fun MemberPlanUiModel.isVipTierPlan(): Boolean =
    listOfNotNull(subscriptionTierCode, productUuid, googleProductId, googleBasePlanId)
        .joinToString(" ")
        .lowercase(Locale.US)
        .let { value -> value.contains("vip") && !value.contains("pro") && !value.contains("max") }

private fun MemberPlanUiModel.isDefaultVipMonthlyPlan(): Boolean =
    isVipTierPlan() && isMonthlyBillingPeriod()

/**
 * A plan counts as monthly if "month" appears in either the base plan id or the uuid, compared in
 * lower case.
 */
private fun MemberPlanUiModel.isMonthlyBillingPeriod(): Boolean {
    val basePlanId = googleBasePlanId.orEmpty().lowercase(Locale.US)
    return basePlanId.contains("month") || productUuid.lowercase(Locale.US).contains("month")
}

internal fun MemberPlanUiModel.isVipProTrialPlan(): Boolean {
    val normalizedProductUuid = productUuid.trim().lowercase(Locale.US)
    val normalizedOfferId = googleOfferId.orEmpty().trim().lowercase(Locale.US)
    val normalizedTier = subscriptionTierCode.orEmpty().trim().lowercase(Locale.US)
    val normalizedPeriod = displayPeriod.trim().lowercase(Locale.US)
    // Since && binds tighter than ||, the third case needs all of: trial offer, tier "vip pro",
    // and a period containing "day" plus either a count of 3 or a "3". For example, isTrialOffer,
    // tier " VIP Pro " and count 3 with period "3 days" qualifies.
    return normalizedProductUuid == "vip_pro_trial_3days" ||
        normalizedOfferId == "vip-pro-trial-3days" ||
        isTrialOffer && normalizedTier == "vip pro" &&
        ((billingPeriodCount == 3 || normalizedPeriod.contains("3")) && normalizedPeriod.contains("day"))
}

/**
 * Removes trial plans when the trial was already bought or the current subscription is itself a
 * trial; other plans pass through unchanged.
 */
internal fun List<MemberPlanUiModel>.filterAvailableTrialPlans(
    hasPurchasedVipProTrial: Boolean,
    activeSubscriptionIsTrial: Boolean,
): List<MemberPlanUiModel> =
    filterNot { plan ->
        plan.isVipProTrialPlan() && (hasPurchasedVipProTrial || activeSubscriptionIsTrial)
    }

/**
 * Keeps products of type 2, drops trial offers the user isn't eligible for, and skips products
 * with a blank uuid. Each remaining product becomes one plan, with benefits built from the
 * resolved plan type.
 */
private fun List<PaymentProduct>.toMemberPlans(context: Context): List<MemberPlanUiModel> =
    filter { it.productType == 2 }
        .filter { product -> !product.isTrialOffer || product.trialOfferEligible }
        .mapNotNull { product ->
            val productUuid = product.productUuid.takeIf { it.isNotBlank() }
                ?: return@mapNotNull null
            // Copied unchanged, as the SKU for both the plan type lookup and the plan model.
            val googleSku = product.googleSku
            // The plan type is derived from the mix of product fields passed here; the result only
            // selects which benefit catalog entries are built.
            val planType = resolveMemberPlanType(
                productUuid = productUuid,
                googleSku = googleSku,
                isFreeTrial = product.trialOfferEligible,
                isProMax = product.isTrialOffer,
                description = product.googleProductId,
                subtitle = product.googleBasePlanId,
                title = product.subscriptionTierCode,
                tag = product.name,
                badge = product.description,
                label = product.displayPeriod(context),
            )
            // The title falls back to the uuid when the name is blank; any non-blank promo text
            // both becomes the badge and marks the plan recommended.
            MemberPlanUiModel(
                productUuid = productUuid,
                googleSku = googleSku,
                googleProductId = product.googleProductId,
                googleBasePlanId = product.googleBasePlanId,
                googleOfferId = product.googleOfferId,
                subscriptionFamilyCode = product.subscriptionFamilyCode,
                subscriptionTierCode = product.subscriptionTierCode,
                billingPeriodUnit = product.billingPeriodUnit,
                billingPeriodCount = product.billingPeriodCount,
                instantGrantTokens = product.instantGrantTokens,
                dailyGrantTokens = product.dailyGrantTokens,
                title = product.name.ifBlank { product.productUuid },
                subtitle = product.description,
                displayPrice = product.displayPrice(context),
                priceAmountMicros = product.price.toLong() * 10_000L,
                priceCurrencyCode = product.currencyCode,
                displayPeriod = product.displayPeriod(context),
                badgeText = product.promoDescription.takeIf { it.isNotBlank() },
                isRecommended = product.promoDescription.isNotBlank(),
                isTrialOffer = product.isTrialOffer,
                trialOfferEligible = product.trialOfferEligible,
                benefits = MemberBenefitCatalog.buildBenefits(planType, context)
                    .withProductTokenAmounts(context, product),
            )
        }

/**
 * Replaces the unlock text of daily-bonus and instant-token benefits with this product's amounts;
 * zero or negative amounts keep the catalog text.
 */
private fun List<MemberBenefitUiModel>.withProductTokenAmounts(
    context: Context,
    product: PaymentProduct,
): List<MemberBenefitUiModel> = map { benefit ->
    when {
        // Matches by substring of the benefit id, so any id containing "daily_bonus" is rewritten.
        benefit.id.contains("daily_bonus") && product.dailyGrantTokens > 0 -> benefit.copy(
            unlockDescription = context.getString(
                R.string.member_center_benefit_daily_bonus_tokens_unlocked_format,
                product.dailyGrantTokens.formatDailyTokenAmount(),
            ),
        )
        benefit.id.contains("instant_tokens") && product.instantGrantTokens > 0 -> benefit.copy(
            unlockDescription = context.getString(
                R.string.member_center_benefit_instant_tokens_format,
                product.instantGrantTokens.formatInstantTokenAmount(),
            ),
        )
        else -> benefit
    }
}

/**
 * For example, 12000 becomes "+12,000".
 */
private fun Int.formatInstantTokenAmount(): String =
    "+${formatTokenNumber()}"

/**
 * For example, 500 becomes "500/day".
 */
private fun Int.formatDailyTokenAmount(): String =
    "${formatTokenNumber()}/day"

/**
 * Locale.US keeps the comma grouping separator whatever the device locale.
 */
private fun Int.formatTokenNumber(): String =
    String.format(Locale.US, "%,d", this)

/**
 * Treats price as hundredths of the currency unit, which matches the price × 10,000 micros
 * conversion in toMemberPlans, e.g. 499 gives 4,990,000 micros.
 */
private fun PaymentProduct.displayPrice(context: Context): String {
    // For example, 499 formats as "4.99" with a dot, whatever the device locale.
    val formattedNumber = String.format(Locale.US, "%.2f", price / 100.0)
    return when {
        // USD uses a string resource; other codes are shown as the upper-cased code, a space and
        // the number, e.g. "EUR 4.99".
        currencyCode.equals("USD", ignoreCase = true) -> context.getString(
            R.string.subscription_price_usd_format,
            formattedNumber,
        )
        else -> "${currencyCode.uppercase(Locale.US)} $formattedNumber"
    }
}

/**
 * The unit is trimmed and compared in upper case; unknown units give an empty string.
 */
private fun PaymentProduct.displayPeriod(context: Context): String = when (
    val unit = billingPeriodUnit.trim().uppercase(Locale.US)
) {
    "MONTH" -> {
        // A count of 0 or below is treated as 1, so it uses the short month resource; a count of 3
        // gives "/ 3mo".
        val months = billingPeriodCount.coerceAtLeast(1)
        if (months == 1) context.getString(R.string.subscription_period_month_short) else "/ ${months}mo"
    }
    "YEAR" -> "/ yr"
    "WEEK" -> {
        // Weeks are shown as days, e.g. a count of 2 passes 14 to the resource.
        val days = billingPeriodCount.coerceAtLeast(1) * 7
        context.getString(R.string.subscription_period_days_short, days)
    }
    else -> ""
}

/**
 * Marks each plan's relation to the active subscription and chooses the purchase mode that goes
 * with it.
 */
private fun List<MemberPlanUiModel>.withWechatPurchaseState(
    activeSubscription: ActiveSubscriptionSnapshot?,
): List<MemberPlanUiModel> {
    // An inactive or null subscription makes every plan NewPurchase and none current.
    val isActive = activeSubscription?.active == true
    return map { plan ->
        val isCurrent = isActive && activeSubscription != null && activeSubscription.matchesWechatPlan(plan)
        plan.copy(
            isCurrent = isCurrent,
            purchaseMode = when {
                isCurrent -> SubscriptionPurchaseMode.Current
                // While any subscription is active, plans other than the current one get Unknown
                // instead of NewPurchase.
                isActive -> SubscriptionPurchaseMode.Unknown
                else -> SubscriptionPurchaseMode.NewPurchase
            },
        )
    }
}

/**
 * A field-for-field copy of the server status into the snapshot model, with no defaults or
 * conversion.
 */
internal fun PaymentSubscriptionStatus.toActiveSubscriptionSnapshot(): ActiveSubscriptionSnapshot =
    ActiveSubscriptionSnapshot(
        active = active,
        paymentProvider = paymentProvider,
        providerTransactionId = providerTransactionId,
        productUuid = productUuid,
        subscriptionFamilyCode = subscriptionFamilyCode,
        subscriptionTierCode = subscriptionTierCode,
        googleProductId = googleProductId,
        googleBasePlanId = googleBasePlanId,
        googleOfferId = googleOfferId,
        billingPeriodUnit = billingPeriodUnit,
        billingPeriodCount = billingPeriodCount,
        autoRenewEnabled = autoRenewEnabled,
        latestOrderId = latestOrderId,
        isTrialOffer = isTrialOffer,
    )

/*
 * Builds the member centre page from a state snapshot: a header, then a spinner, a retry panel or
 * a scrolling list of tier tabs, hero, plan cards and benefits, with a subscribe panel pinned over
 * the bottom. Plans are grouped by tier from the product list on every composition, and the
 * selected plan's tier picks which group is listed. The bottom panel writes its measured height
 * into local state, which pads the end of the list so the last rows can scroll clear of it.
 * Actions become intents or one of the three navigation callbacks, and InitData is sent once when
 * the screen enters composition.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.xcompute.synos.core.designsystem.themes.blastFlameVioletPurple
import com.android.xcompute.synos.core.designsystem.themes.color999999
import com.android.xcompute.synos.core.designsystem.themes.emberRealmBlack
import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.android.xcompute.synos.core.designsystem.themes.zeroBoundaryGreen
import com.limelight.R

/**
 * Stateless member centre page: the route owns the state and turns each intent into work.
 */
@Composable
internal fun MemberCenterScreen(
    state: MemberCenterContract.State,
    onIntent: (MemberCenterContract.Intent) -> Unit,
    onOrderRecordsClick: () -> Unit,
    onPrivacyClick: () -> Unit,
    onTermsClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on Unit, so it runs once each time the screen enters composition, not on
    // recomposition; leaving and coming back sends InitData again.
    LaunchedEffect(Unit) { onIntent(MemberCenterContract.Intent.InitData) }
    // The declared order of MemberTier gives the tab order; tiers with no plans are dropped, so
    // plans only in VIP and PRO give two tabs.
    val tierGroups = MemberTier.values()
        .map { tier -> MemberTierGroup(tier, state.productList.filter { it.memberTier() == tier }) }
        .filter { it.plans.isNotEmpty() }
    // Null when no plan is selected; then no tab is active and the list falls back to every
    // product.
    val selectedTier = state.selectedPlan?.memberTier()
    // The bottom panel's measured height in px; it is 0 until the first layout reports a size.
    val bottomPanelHeightPx = remember { androidx.compose.runtime.mutableStateOf(0) }
    // Converted to dp for the list's bottom padding; 300px at density 2.5 gives 120dp, and the
    // list adds 16dp more.
    val bottomPadding = with(LocalDensity.current) { bottomPanelHeightPx.value.toDp() }

    // The Box stacks the bottom panel over the content column rather than beside it, which is why
    // the list needs the measured padding.
    Box(modifier = modifier.fillMaxSize().background(emberRealmBlack)) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Back is sent as an intent, while the order records button beside it calls its
                // callback directly.
                IconButton(onClick = NavigateBackHandler(onIntent)) { ComposableSingletons.lambda1() }
                Text(
                    text = stringResource(R.string.member_center),
                    color = futureWhite,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                IconButton(onClick = onOrderRecordsClick) { ComposableSingletons.lambda2() }
            }
            when {
                // The spinner shows only while nothing has loaded; once products exist, a reload
                // keeps the list on screen.
                state.isLoading && state.productList.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    CircularProgressIndicator(color = blastFlameVioletPurple)
                }
                // The full retry panel shows only when loading failed and there is nothing to
                // list; with products present, an error falls through to the list.
                state.error != null && state.productList.isEmpty() -> MemberCenterRetry(
                    message = state.error,
                    onRetry = RetryHandler(onIntent),
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = bottomPadding + 16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Fallback data gets an inline retry at the top of the list; a null error
                    // shows an empty message above the retry text.
                    if (state.isFallbackData) {
                        item { MemberCenterRetry(message = state.error.orEmpty(), onRetry = RetryFallbackHandler(onIntent)) }
                    }
                    item {
                        // Only non-empty tiers appear as tabs, and the tab handler is built from
                        // the same groups.
                        MemberTierTabs(tierGroups, selectedTier, TierSelectionHandler(tierGroups, onIntent))
                    }
                    // The hero appears only when a plan is selected, and it describes that plan.
                    state.selectedPlan?.let { plan -> item { MemberHero(plan.heroSpec()) } }
                    // Uses the whole product list when no tier is selected or no group matches the
                    // selected tier.
                    val tierPlans = tierGroups.firstOrNull { it.tier == selectedTier }?.plans ?: state.productList
                    // Keyed by productUuid, which must be unique within the list, since LazyColumn
                    // rejects duplicate keys; selection is checked against selectedPlanId, not the
                    // selectedPlan object.
                    items(tierPlans, key = { it.productUuid }) { plan ->
                        MemberPlanCard(
                            plan = plan,
                            selected = plan.productUuid == state.selectedPlanId,
                            onSelect = PlanSelectionHandler(onIntent),
                        )
                    }
                    // A benefit without an icon shows ic_sub_1, and isUnlocked picks the highlight
                    // colour.
                    items(state.benefitList, key = { it.id }) { benefit ->
                        MemberBenefitRow(MemberBenefitLine(benefit.iconRes ?: R.drawable.ic_sub_1, benefit.unlockDescription, benefit.isUnlocked))
                    }
                }
            }
        }
        // onSizeChanged comes before padding, so the reported height includes the 16dp padding and
        // the list clears the whole panel.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(emberRealmBlack)
                .onSizeChanged(BottomPanelHeightHandler(bottomPanelHeightPx))
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Enabled only by state.isSubscribeEnabled; while a purchase runs, a 20dp spinner
            // replaces the label.
            Button(
                onClick = SubscribeNowHandler(onIntent),
                enabled = state.isSubscribeEnabled,
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            ) {
                if (state.isPurchasing) {
                    CircularProgressIndicator(color = futureWhite, modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                } else {
                    Text(text = stringResource(R.string.member_subscribe_now))
                }
            }
            Row(modifier = Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Text(stringResource(R.string.member_privacy_short), color = color999999, fontSize = 12.sp, modifier = Modifier.clickable(onClick = onPrivacyClick))
                Text(stringResource(R.string.member_terms_short), color = color999999, fontSize = 12.sp, modifier = Modifier.clickable(onClick = onTermsClick))
            }
        }
    }
}

/**
 * The tier comes from the server's tier code ("VIP", "VIP Pro", "VIP Pro Max"); Pro Max is tested
 * first because "pro" is part of it.
 */
private fun MemberPlanUiModel.memberTier(): MemberTier {
    // Uses the title when the tier code is null, and lowercases it so case does not matter: 'VIP
    // Pro Max' becomes 'vip pro max', which gives PRO_MAX.
    val code = (subscriptionTierCode ?: title).lowercase()
    return when {
        code.contains("max") -> MemberTier.PRO_MAX
        // 'vip pro' has no 'max' and stops here as PRO; any other code, such as 'vip', is VIP.
        code.contains("pro") -> MemberTier.PRO
        else -> MemberTier.VIP
    }
}

/**
 * The plan the user is subscribed to wins, then the recommended plan, then the first one.
 */
internal fun resolveDefaultPlanForTier(tier: MemberTier, groups: List<MemberTierGroup>): MemberPlanUiModel? {
    // An unknown tier or a group with no plans gives an empty list, and so a null result.
    val plans = groups.firstOrNull { it.tier == tier }?.plans.orEmpty()
    // With plans [A recommended, B current], B is chosen; with neither flag set on any plan, the
    // first plan is chosen.
    return plans.firstOrNull { it.isCurrent } ?: plans.firstOrNull { it.isRecommended } ?: plans.firstOrNull()
}

/**
 * Uses the plan title as the main line and at most three benefit titles; with fewer benefits, all
 * of them are shown.
 */
private fun MemberPlanUiModel.heroSpec(): MemberHeroSpec = MemberHeroSpec(
    backgroundResId = R.drawable.synos_ic_sub_background,
    minHeroHeight = 120.dp,
    overlayColor = Color.Black.copy(alpha = 0.35f),
    metric = title,
    subtitle = subtitle,
    benefits = benefits.take(3).map { it.title },
)

/**
 * Splits "$7.99" or "USD 7.99" into the currency and the number so the number can be set larger.
 */
private fun splitPrice(displayPrice: String): PriceParts {
    // This is -1 when the string has no digit.
    val start = displayPrice.indexOfFirst { it.isDigit() }
    // No digit (-1) or a leading digit (0) keeps the whole string as the amount with an empty
    // currency: '7.99' gives ('', '7.99') and 'Free' gives ('', 'Free').
    if (start <= 0) return PriceParts(currency = "", amount = displayPrice)
    // 'USD 7.99' gives start 4, so the currency is 'USD' with its space trimmed and the amount is
    // '7.99'; '$7.99' gives ('$', '7.99').
    return PriceParts(currency = displayPrice.substring(0, start).trim(), amount = displayPrice.substring(start))
}

/**
 * The active tab is bold on a filled background; a null selected tier leaves every tab inactive.
 */
@Composable
private fun MemberTierTabs(groups: List<MemberTierGroup>, selected: MemberTier?, onSelect: (MemberTier) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
        groups.forEach { group ->
            val active = group.tier == selected
            Text(
                text = stringResource(group.tier.titleResId),
                color = if (active) futureWhite else color999999,
                fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier
                    .background(if (active) blastFlameVioletPurple else Color.Transparent)
                    .clickable { onSelect(group.tier) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            )
        }
    }
}

/**
 * matchParentSize makes the image follow the box rather than size it, so the text column sets the
 * height, never below minHeroHeight.
 */
@Composable
private fun MemberHero(spec: MemberHeroSpec) {
    Box(modifier = Modifier.fillMaxWidth().heightIn(min = spec.minHeroHeight)) {
        Image(
            painter = painterResource(spec.backgroundResId),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.matchParentSize(),
        )
        // The overlay is drawn only behind the text column, so the darkening covers the text area.
        Column(modifier = Modifier.fillMaxWidth().background(spec.overlayColor).padding(16.dp)) {
            Text(spec.metric, color = futureWhite, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(spec.subtitle, color = futureWhite, fontSize = 13.sp)
            spec.benefits.forEach { Text("• $it", color = futureWhite, fontSize = 12.sp) }
        }
    }
}

/**
 * The whole card is the tap target and reports the plan's productUuid; the border colour marks the
 * selection.
 */
@Composable
private fun MemberPlanCard(plan: MemberPlanUiModel, selected: Boolean, onSelect: (String) -> Unit) {
    val price = splitPrice(plan.displayPrice)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, if (selected) blastFlameVioletPurple else color999999)
            .clickable { onSelect(plan.productUuid) }
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text column takes the spare width, so currency, amount and period stay grouped at
        // the right edge.
        Column(modifier = Modifier.weight(1f)) {
            // The badge line appears only when badgeText is not null.
            plan.badgeText?.let { Text(it, color = zeroBoundaryGreen, fontSize = 11.sp) }
            Text(plan.title, color = futureWhite, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(plan.subtitle, color = color999999, fontSize = 12.sp)
            if (plan.isCurrent) Text(stringResource(R.string.member_current_plan), color = zeroBoundaryGreen, fontSize = 12.sp)
        }
        Text(price.currency, color = futureWhite, fontSize = 12.sp)
        Text(price.amount, color = futureWhite, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(plan.displayPeriod, color = color999999, fontSize = 12.sp)
    }
}

@Composable
private fun MemberBenefitRow(line: MemberBenefitLine) {
    // A 28dp icon, a 10dp gap, then the text in the highlight colour or white.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Image(painter = painterResource(line.iconResId), contentDescription = null, modifier = Modifier.size(28.dp))
        Spacer(Modifier.width(10.dp))
        Text(line.text, color = if (line.highlight) zeroBoundaryGreen else futureWhite, fontSize = 13.sp)
    }
}

@Composable
private fun MemberCenterRetry(message: String, onRetry: () -> Unit) {
    // The clickable covers the whole panel, message included, so a tap anywhere retries.
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp).clickable(onClick = onRetry),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, color = futureWhite, fontSize = 13.sp)
        Text(stringResource(R.string.cloud_game_retry), color = blastFlameVioletPurple, fontSize = 14.sp)
    }
}

/**
 * Shown until the server's plans arrive, and for good when they can't be loaded.
 */
@Composable
internal fun memberCenterPreviewPlans(): List<MemberPlanUiModel> {
    val context = LocalContext.current
    // Remembered per context, so the fake plans are built once rather than on every recomposition;
    // a new context rebuilds them.
    return remember(context) { buildMemberCenterFakePlans(context) }
}

/**
 * Fake plans in the real screen, for the design preview the singletons hold.
 */
@Composable
internal fun MemberCenterScreenPreviewContent() {
    // The selected id, selected plan and benefits all come from the first fake plan; an empty list
    // leaves them null or empty.
    val plans = memberCenterPreviewPlans()
    // onIntent ignores every intent, so the InitData sent by the screen's effect does nothing
    // here.
    MemberCenterScreen(
        state = MemberCenterContract.State(
            productList = plans,
            selectedPlanId = plans.firstOrNull()?.productUuid,
            selectedPlan = plans.firstOrNull(),
            benefitList = plans.firstOrNull()?.benefits.orEmpty(),
        ),
        onIntent = {},
        onOrderRecordsClick = NoOpPreviewAction,
        onPrivacyClick = NoOpPreviewAction,
        onTermsClick = NoOpPreviewAction,
    )
}

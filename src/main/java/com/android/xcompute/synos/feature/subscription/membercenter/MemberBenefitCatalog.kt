/*
 * Turns a member plan type into the ordered list of benefit cards shown for that plan, with every
 * title, subtitle and description resolved from string resources through the supplied Context at
 * call time. buildBenefits is the only public entry point; it dispatches on the plan type to one
 * private builder per tier, and each builder returns a freshly built fixed list whose order is the
 * display order. The object holds no state, so calls can come in any order and nothing is cached,
 * which means a locale change shows up on the next call. Each card's id equals its logKey,
 * prefixed by its tier.
 */
package com.android.xcompute.synos.feature.subscription.membercenter

import android.content.Context
import com.limelight.R

/**
 * Stateless singleton with no fields, only builders that read the Context passed to each call, so
 * it keeps no reference to a Context between calls.
 */
object MemberBenefitCatalog {

    /**
     * Returns an empty list only for Unknown; the other plans yield five cards (VipWeek, VipMonth)
     * or eight cards (Trial, VipPro, VipProTrial, VipProMax), so an empty result can be read as
     * the Unknown case.
     */
    fun buildBenefits(
        planType: MemberPlanType,
        context: Context
    ): List<MemberBenefitUiModel> {
        // The when is used as an expression with no else branch, so it must cover every
        // MemberPlanType value; adding a new plan type fails to compile here until it is mapped,
        // which keeps the catalog in step with the type.
        return when (planType) {
            // Trial has its own eight-card builder and does not share VipProTrial's list.
            MemberPlanType.Trial -> buildTrialBenefits(context)
            // VipWeek and VipMonth go to separate builders whose lists have the same five cards in
            // the same order.
            MemberPlanType.VipWeek -> buildVipWeekBenefits(context)
            MemberPlanType.VipMonth -> buildVipMonthBenefits(context)
            MemberPlanType.VipPro -> buildVipProBenefits(context)
            // VipProTrial reuses the VipPro builder, so both plans show identical cards with the
            // same ids and logKeys; any edit to buildVipProBenefits changes both, and giving the
            // trial its own wording or values needs a separate builder.
            MemberPlanType.VipProTrial -> buildVipProBenefits(context)
            MemberPlanType.VipProMax -> buildVipProMaxBenefits(context)
            // Unknown yields no cards instead of falling back to another tier's list.
            MemberPlanType.Unknown -> emptyList()
        }
    }

    /**
     * Builds eight cards, and the three token cards all use the trial tokens subtitle. Instant
     * tokens and total tokens pass the literals "120" and "1,500" as format arguments, while the
     * other tiers look their amounts up as string resources, so these figures and their digit
     * grouping are the same in every locale. The servers, storage and multiplier cards set
     * showHint = false, and no other builder sets showHint at all.
     */
    private fun buildTrialBenefits(context: Context): List<MemberBenefitUiModel> {
        // List order is display order. Daily bonus and total tokens set isUnlocked = true and the
        // rest leave it to the model's default. The storage card reuses ic_sub_3, the same icon as
        // total tokens, so icons are not unique per card within a list.
        return listOf(
            MemberBenefitUiModel(
                id = "trial_daily_bonus",
                title = context.getString(R.string.daily_bonus_tokens),
                subtitle = context.getString(R.string.subscription_benefit_trial_tokens_subtitle),
                logKey = "trial_daily_bonus",
                iconRes = R.drawable.ic_sub_1,
                unlockDescription = context.getString(
                    R.string.member_center_benefit_daily_bonus_tokens_unlocked_format,
                    context.getString(R.string.member_center_value_daily_bonus_400)
                ),
                isUnlocked = true
            ),
            MemberBenefitUiModel(
                id = "trial_instant_tokens",
                title = context.getString(R.string.instant_tokens),
                subtitle = context.getString(R.string.subscription_benefit_trial_tokens_subtitle),
                logKey = "trial_instant_tokens",
                iconRes = R.drawable.ic_sub_2,
                unlockDescription = context.getString(
                    R.string.member_center_benefit_instant_tokens_format,
                    "120"
                )
            ),
            MemberBenefitUiModel(
                id = "trial_total_tokens",
                title = context.getString(R.string.total_tokens),
                subtitle = context.getString(R.string.subscription_benefit_trial_tokens_subtitle),
                logKey = "trial_total_tokens",
                iconRes = R.drawable.ic_sub_3,
                unlockDescription = context.getString(
                    R.string.subscription_total_tokens_amount_format,
                    "1,500"
                ),
                isUnlocked = true
            ),
            MemberBenefitUiModel(
                id = "trial_hd",
                title = context.getString(R.string.hd_experience),
                subtitle = context.getString(R.string.subscription_benefit_hd_subtitle),
                logKey = "trial_hd",
                iconRes = R.drawable.ic_sub_6,
                unlockDescription = context.getString(R.string.hd_experience)
            ),
            MemberBenefitUiModel(
                id = "trial_games",
                title = context.getString(R.string.exclusive_games),
                subtitle = context.getString(R.string.subscription_benefit_games_subtitle),
                logKey = "trial_games",
                iconRes = R.drawable.ic_sub_5,
                unlockDescription = context.getString(R.string.exclusive_games)
            ),
            MemberBenefitUiModel(
                id = "trial_servers",
                title = context.getString(R.string.dedicated_pro_servers),
                subtitle = context.getString(R.string.subscription_benefit_servers_subtitle),
                logKey = "trial_servers",
                iconRes = R.drawable.ic_sub_4,
                unlockDescription = context.getString(R.string.dedicated_pro_servers),
                showHint = false
            ),
            MemberBenefitUiModel(
                id = "trial_storage",
                title = context.getString(R.string.cloud_storage_expansion),
                subtitle = context.getString(R.string.subscription_benefit_storage_subtitle),
                logKey = "trial_storage",
                iconRes = R.drawable.ic_sub_3,
                unlockDescription = context.getString(
                    R.string.member_center_benefit_cloud_storage_expansion_format,
                    context.getString(R.string.member_center_value_storage_200m)
                ),
                showHint = false
            ),
            MemberBenefitUiModel(
                id = "trial_multiplier",
                title = context.getString(R.string.daily_bonus_multiplier),
                subtitle = context.getString(R.string.subscription_benefit_multiplier_subtitle),
                logKey = "trial_multiplier",
                iconRes = R.drawable.ic_sub_7,
                unlockDescription = context.getString(R.string.daily_bonus_multiplier),
                showHint = false
            )
        )
    }

    /**
     * Builds five cards: daily bonus, instant tokens, storage, fast queue and games, with no HD,
     * servers, multiplier or badge card. Token cards use the week tokens subtitle. The fast queue
     * card uses ic_sub_9, which no other tier uses, and its title and unlock text come from the
     * same resource.
     */
    private fun buildVipWeekBenefits(context: Context): List<MemberBenefitUiModel> {
        // Only the daily bonus card sets isUnlocked = true. Compared with the month list, this one
        // differs only in the id and logKey prefix, the tokens subtitle and the instant tokens
        // amount resource, so the two need to be compared whenever one is edited.
        return listOf(
            MemberBenefitUiModel(
                id = "vip_week_daily_bonus",
                title = context.getString(R.string.daily_bonus_tokens),
                subtitle = context.getString(R.string.subscription_benefit_week_tokens_subtitle),
                logKey = "vip_week_daily_bonus",
                iconRes = R.drawable.ic_sub_1,
                unlockDescription = context.getString(
                    R.string.member_center_benefit_daily_bonus_tokens_unlocked_format,
                    context.getString(R.string.member_center_value_daily_bonus_400)
                ),
                isUnlocked = true
            ),
            MemberBenefitUiModel(
                id = "vip_week_instant_tokens",
                title = context.getString(R.string.instant_tokens),
                subtitle = context.getString(R.string.subscription_benefit_week_tokens_subtitle),
                logKey = "vip_week_instant_tokens",
                iconRes = R.drawable.ic_sub_2,
                unlockDescription = context.getString(
                    R.string.member_center_benefit_instant_tokens_format,
                    context.getString(R.string.member_center_value_instant_tokens_2200)
                )
            ),
            MemberBenefitUiModel(
                id = "vip_week_storage",
                title = context.getString(R.string.cloud_storage_expansion),
                subtitle = context.getString(R.string.subscription_benefit_storage_subtitle),
                logKey = "vip_week_storage",
                iconRes = R.drawable.ic_sub_3,
                unlockDescription = context.getString(
                    R.string.member_center_benefit_cloud_storage_expansion_format,
                    context.getString(R.string.member_center_value_storage_200m)
                )
            ),
            MemberBenefitUiModel(
                id = "vip_week_fast_queue",
                title = context.getString(R.string.member_center_benefit_fast_queue),
                subtitle = context.getString(R.string.subscription_benefit_fast_queue_subtitle),
                logKey = "vip_week_fast_queue",
                iconRes = R.drawable.ic_sub_9,
                unlockDescription = context.getString(R.string.member_center_benefit_fast_queue)
            ),
            MemberBenefitUiModel(
                id = "vip_week_games",
                title = context.getString(R.string.exclusive_games),
                subtitle = context.getString(R.string.subscription_benefit_games_subtitle),
                logKey = "vip_week_games",
                iconRes = R.drawable.ic_sub_5,
                unlockDescription = context.getString(R.string.exclusive_games)
            )
        )
    }

    /**
     * Same five cards in the same order as the week list, but it uses the month tokens subtitle
     * and takes the instant tokens amount from member_center_value_instant_tokens_6000 instead of
     * the _2200 resource. Daily bonus and storage use the same value resources as the week and
     * trial lists.
     */
    private fun buildVipMonthBenefits(context: Context): List<MemberBenefitUiModel> {
        // Only the first card sets isUnlocked = true; the other four rely on the model default.
        return listOf(
            MemberBenefitUiModel(
                id = "vip_month_daily_bonus",
                title = context.getString(R.string.daily_bonus_tokens),
                subtitle = context.getString(R.string.subscription_benefit_month_tokens_subtitle),
                logKey = "vip_month_daily_bonus",
                iconRes = R.drawable.ic_sub_1,
                unlockDescription = context.getString(
                    R.string.member_center_benefit_daily_bonus_tokens_unlocked_format,
                    context.getString(R.string.member_center_value_daily_bonus_400)
                ),
                isUnlocked = true
            ),
            MemberBenefitUiModel(
                id = "vip_month_instant_tokens",
                title = context.getString(R.string.instant_tokens),
                subtitle = context.getString(R.string.subscription_benefit_month_tokens_subtitle),
                logKey = "vip_month_instant_tokens",
                iconRes = R.drawable.ic_sub_2,
                unlockDescription = context.getString(
                    R.string.member_center_benefit_instant_tokens_format,
                    context.getString(R.string.member_center_value_instant_tokens_6000)
                )
            ),
            MemberBenefitUiModel(
                id = "vip_month_storage",
                title = context.getString(R.string.cloud_storage_expansion),
                subtitle = context.getString(R.string.subscription_benefit_storage_subtitle),
                logKey = "vip_month_storage",
                iconRes = R.drawable.ic_sub_3,
                unlockDescription = context.getString(
                    R.string.member_center_benefit_cloud_storage_expansion_format,
                    context.getString(R.string.member_center_value_storage_200m)
                )
            ),
            MemberBenefitUiModel(
                id = "vip_month_fast_queue",
                title = context.getString(R.string.member_center_benefit_fast_queue),
                subtitle = context.getString(R.string.subscription_benefit_fast_queue_subtitle),
                logKey = "vip_month_fast_queue",
                iconRes = R.drawable.ic_sub_9,
                unlockDescription = context.getString(R.string.member_center_benefit_fast_queue)
            ),
            MemberBenefitUiModel(
                id = "vip_month_games",
                title = context.getString(R.string.exclusive_games),
                subtitle = context.getString(R.string.subscription_benefit_games_subtitle),
                logKey = "vip_month_games",
                iconRes = R.drawable.ic_sub_5,
                unlockDescription = context.getString(R.string.exclusive_games)
            )
        )
    }

    /**
     * Builds the eight cards shared by VipPro and VipProTrial. Daily bonus and storage take the
     * _800 and _500m value resources instead of the ones used by the lower tiers. The servers card
     * names dedicated servers and fast queue in one resource, used for both title and unlock text,
     * in place of the separate fast queue card of the week and month lists. The daily bonus card
     * uses the multiplier subtitle instead of a tokens subtitle, while instant tokens reuses the
     * month tokens subtitle.
     */
    private fun buildVipProBenefits(context: Context): List<MemberBenefitUiModel> {
        // Only the daily bonus card sets isUnlocked = true. This is where the badge card on
        // ic_sub_8 first appears, and the same eight cards in the same order, with a different
        // prefix, recur in buildVipProMaxBenefits.
        return listOf(
            MemberBenefitUiModel(
                id = "vip_pro_daily_bonus",
                title = context.getString(R.string.daily_bonus_tokens),
                subtitle = context.getString(R.string.subscription_benefit_multiplier_subtitle),
                logKey = "vip_pro_daily_bonus",
                iconRes = R.drawable.ic_sub_1,
                unlockDescription = context.getString(
                    R.string.member_center_benefit_daily_bonus_tokens_unlocked_format,
                    context.getString(R.string.member_center_value_daily_bonus_800)
                ),
                isUnlocked = true
            ),
            MemberBenefitUiModel(
                id = "vip_pro_instant_tokens",
                title = context.getString(R.string.instant_tokens),
                subtitle = context.getString(R.string.subscription_benefit_month_tokens_subtitle),
                logKey = "vip_pro_instant_tokens",
                iconRes = R.drawable.ic_sub_2,
                unlockDescription = context.getString(
                    R.string.member_center_benefit_instant_tokens_format,
                    context.getString(R.string.member_center_value_instant_tokens_12000)
                )
            ),
            MemberBenefitUiModel(
                id = "vip_pro_storage",
                title = context.getString(R.string.cloud_storage_expansion),
                subtitle = context.getString(R.string.subscription_benefit_storage_subtitle),
                logKey = "vip_pro_storage",
                iconRes = R.drawable.ic_sub_3,
                unlockDescription = context.getString(
                    R.string.member_center_benefit_cloud_storage_expansion_format,
                    context.getString(R.string.member_center_value_storage_500m)
                )
            ),
            MemberBenefitUiModel(
                id = "vip_pro_servers",
                title = context.getString(R.string.member_center_benefit_dedicated_servers_fast_queue),
                subtitle = context.getString(R.string.subscription_benefit_servers_subtitle),
                logKey = "vip_pro_servers",
                iconRes = R.drawable.ic_sub_4,
                unlockDescription = context.getString(
                    R.string.member_center_benefit_dedicated_servers_fast_queue
                )
            ),
            MemberBenefitUiModel(
                id = "vip_pro_games",
                title = context.getString(R.string.exclusive_games),
                subtitle = context.getString(R.string.subscription_benefit_games_subtitle),
                logKey = "vip_pro_games",
                iconRes = R.drawable.ic_sub_5,
                unlockDescription = context.getString(R.string.exclusive_games)
            ),
            MemberBenefitUiModel(
                id = "vip_pro_hd",
                title = context.getString(R.string.hd_experience),
                subtitle = context.getString(R.string.subscription_benefit_hd_subtitle),
                logKey = "vip_pro_hd",
                iconRes = R.drawable.ic_sub_6,
                unlockDescription = context.getString(R.string.hd_experience)
            ),
            MemberBenefitUiModel(
                id = "vip_pro_multiplier",
                title = context.getString(R.string.daily_bonus_multiplier),
                subtitle = context.getString(R.string.subscription_benefit_multiplier_subtitle),
                logKey = "vip_pro_multiplier",
                iconRes = R.drawable.ic_sub_7,
                unlockDescription = context.getString(R.string.daily_bonus_multiplier)
            ),
            MemberBenefitUiModel(
                id = "vip_pro_badge",
                title = context.getString(R.string.exclusive_badge_name_color),
                subtitle = context.getString(R.string.subscription_benefit_badge_subtitle),
                logKey = "vip_pro_badge",
                iconRes = R.drawable.ic_sub_8,
                unlockDescription = context.getString(R.string.exclusive_badge_name_color)
            )
        )
    }

    /**
     * Mirrors the VipPro list card for card, with the same subtitles and icons and with ids and
     * logKeys prefixed vip_pro_max_. The values differ: daily bonus and instant tokens both pass
     * the member_center_value_unlimited text into their format strings instead of an amount,
     * storage uses the _5g resource, and the servers card uses the no queue waiting resource for
     * both title and unlock text.
     */
    private fun buildVipProMaxBenefits(context: Context): List<MemberBenefitUiModel> {
        // The unlimited text goes into the same daily bonus and instant tokens format strings that
        // other tiers fill with amounts, so those format resources have to read correctly with
        // either kind of argument. Changing one of them affects every tier that uses it. Only the
        // first card sets isUnlocked = true.
        return listOf(
            MemberBenefitUiModel(
                id = "vip_pro_max_daily_bonus",
                title = context.getString(R.string.daily_bonus_tokens),
                subtitle = context.getString(R.string.subscription_benefit_multiplier_subtitle),
                logKey = "vip_pro_max_daily_bonus",
                iconRes = R.drawable.ic_sub_1,
                unlockDescription = context.getString(
                    R.string.member_center_benefit_daily_bonus_tokens_unlocked_format,
                    context.getString(R.string.member_center_value_unlimited)
                ),
                isUnlocked = true
            ),
            MemberBenefitUiModel(
                id = "vip_pro_max_instant_tokens",
                title = context.getString(R.string.instant_tokens),
                subtitle = context.getString(R.string.subscription_benefit_month_tokens_subtitle),
                logKey = "vip_pro_max_instant_tokens",
                iconRes = R.drawable.ic_sub_2,
                unlockDescription = context.getString(
                    R.string.member_center_benefit_instant_tokens_format,
                    context.getString(R.string.member_center_value_unlimited)
                )
            ),
            MemberBenefitUiModel(
                id = "vip_pro_max_storage",
                title = context.getString(R.string.cloud_storage_expansion),
                subtitle = context.getString(R.string.subscription_benefit_storage_subtitle),
                logKey = "vip_pro_max_storage",
                iconRes = R.drawable.ic_sub_3,
                unlockDescription = context.getString(
                    R.string.member_center_benefit_cloud_storage_expansion_format,
                    context.getString(R.string.member_center_value_storage_5g)
                )
            ),
            MemberBenefitUiModel(
                id = "vip_pro_max_servers",
                title = context.getString(R.string.member_center_benefit_dedicated_servers_no_queue_waiting),
                subtitle = context.getString(R.string.subscription_benefit_servers_subtitle),
                logKey = "vip_pro_max_servers",
                iconRes = R.drawable.ic_sub_4,
                unlockDescription = context.getString(
                    R.string.member_center_benefit_dedicated_servers_no_queue_waiting
                )
            ),
            MemberBenefitUiModel(
                id = "vip_pro_max_games",
                title = context.getString(R.string.exclusive_games),
                subtitle = context.getString(R.string.subscription_benefit_games_subtitle),
                logKey = "vip_pro_max_games",
                iconRes = R.drawable.ic_sub_5,
                unlockDescription = context.getString(R.string.exclusive_games)
            ),
            MemberBenefitUiModel(
                id = "vip_pro_max_hd",
                title = context.getString(R.string.hd_experience),
                subtitle = context.getString(R.string.subscription_benefit_hd_subtitle),
                logKey = "vip_pro_max_hd",
                iconRes = R.drawable.ic_sub_6,
                unlockDescription = context.getString(R.string.hd_experience)
            ),
            MemberBenefitUiModel(
                id = "vip_pro_max_multiplier",
                title = context.getString(R.string.daily_bonus_multiplier),
                subtitle = context.getString(R.string.subscription_benefit_multiplier_subtitle),
                logKey = "vip_pro_max_multiplier",
                iconRes = R.drawable.ic_sub_7,
                unlockDescription = context.getString(R.string.daily_bonus_multiplier)
            ),
            MemberBenefitUiModel(
                id = "vip_pro_max_badge",
                title = context.getString(R.string.exclusive_badge_name_color),
                subtitle = context.getString(R.string.subscription_benefit_badge_subtitle),
                logKey = "vip_pro_max_badge",
                iconRes = R.drawable.ic_sub_8,
                unlockDescription = context.getString(R.string.exclusive_badge_name_color)
            )
        )
    }
}

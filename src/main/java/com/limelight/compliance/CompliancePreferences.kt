/*
 * Stores consent and youth-mode settings in one private SharedPreferences file and answers policy
 * questions from them. The agreement pair compares and writes one fixed version string.
 * applyYouthModePolicy writes the policy flags and hours in one edit, and the read methods combine
 * them with the user's own youth-mode choice. Every youth check first requires the feature flag,
 * which defaults to on when unset, so turning it off makes each youth query false. Writes use
 * apply, so they reach memory at once and disk later.
 */
package com.limelight.compliance

import android.content.Context
import android.content.SharedPreferences

object CompliancePreferences {
    private const val PREFERENCES = "caiji_compliance"
    private const val KEY_AGREEMENT_VERSION = "agreement_version"
    private const val KEY_YOUTH_MODE_ENABLED = "youth_mode_enabled"
    private const val KEY_YOUTH_FORCE_ENABLED = "youth_force_enabled"
    private const val KEY_YOUTH_ENFORCE_RESTRICTIONS = "youth_enforce_restrictions"
    private const val KEY_YOUTH_RESTRICT_PAYMENTS = "youth_restrict_payments"
    private const val KEY_YOUTH_FEATURE_ENABLED = "youth_feature_enabled"
    private const val KEY_YOUTH_RESTRICTED_START_HOUR = "youth_restricted_start_hour"
    private const val KEY_YOUTH_RESTRICTED_END_HOUR = "youth_restricted_end_hour"
    private const val KEY_REQUIRE_MAINLAND_IDENTITY = "require_mainland_identity"
    /**
     * This is a prefix only, so each notice gets its own key; for example, id 42 uses
     * youth_notice_acknowledged_42.
     */
    private const val KEY_YOUTH_NOTICE_ACKNOWLEDGED = "youth_notice_acknowledged_"

    fun hasAcceptedCurrentAgreement(context: Context): Boolean {
        // This literal must equal the one written in acceptCurrentAgreement. Changing both makes
        // every earlier acceptance fail this check.
        return preferences(context).getString(KEY_AGREEMENT_VERSION, "") ==
            "2026-09-21"
    }

    fun acceptCurrentAgreement(context: Context) {
        preferences(context)
            .edit()
            .putString(KEY_AGREEMENT_VERSION, "2026-09-21")
            .apply()
    }

    fun isYouthModeEnabled(context: Context): Boolean {
        // Forced mode wins over the user's setting, so forced mode with the user's setting off
        // still yields true.
        if (!isYouthFeatureEnabled(context)) return false
        return preferences(context).getBoolean(KEY_YOUTH_FORCE_ENABLED, false) ||
            preferences(context).getBoolean(KEY_YOUTH_MODE_ENABLED, false)
    }

    fun setYouthModeEnabled(context: Context, enabled: Boolean) {
        preferences(context)
            .edit()
            .putBoolean(KEY_YOUTH_MODE_ENABLED, enabled)
            .apply()
    }

    fun applyYouthModePolicy(
        context: Context,
        featureEnabled: Boolean,
        forceEnabled: Boolean,
        enforceRestrictions: Boolean,
        restrictPayments: Boolean,
        requireMainlandIdentity: Boolean,
        startHour: Int,
        endHour: Int,
    ) {
        // Hours are clamped to 0..23, so 24 is stored as 23 and -1 as 0, and the same clamp runs
        // again on read.
        preferences(context)
            .edit()
            .putBoolean(KEY_YOUTH_FEATURE_ENABLED, featureEnabled)
            .putBoolean(KEY_YOUTH_FORCE_ENABLED, forceEnabled)
            .putBoolean(KEY_YOUTH_ENFORCE_RESTRICTIONS, enforceRestrictions)
            .putBoolean(KEY_YOUTH_RESTRICT_PAYMENTS, restrictPayments)
            .putBoolean(KEY_REQUIRE_MAINLAND_IDENTITY, requireMainlandIdentity)
            .putInt(KEY_YOUTH_RESTRICTED_START_HOUR, startHour.coerceIn(0, 23))
            .putInt(KEY_YOUTH_RESTRICTED_END_HOUR, endHour.coerceIn(0, 23))
            .apply()
    }

    fun isYouthModeForced(context: Context): Boolean =
        isYouthFeatureEnabled(context) &&
            preferences(context).getBoolean(KEY_YOUTH_FORCE_ENABLED, false)

    /**
     * With nothing stored, enforce and restrict both default to true, so payments are restricted
     * whenever youth mode is on.
     */
    fun isYouthPaymentRestricted(context: Context): Boolean =
        areYouthRestrictionsEnforced(context) &&
            isYouthModeEnabled(context) &&
            preferences(context).getBoolean(KEY_YOUTH_RESTRICT_PAYMENTS, true)

    fun areYouthRestrictionsEnforced(context: Context): Boolean =
        isYouthFeatureEnabled(context) &&
            preferences(context).getBoolean(KEY_YOUTH_ENFORCE_RESTRICTIONS, true)

    fun hasAcknowledgedYouthNotice(context: Context, noticeId: Long): Boolean =
        noticeId > 0L &&
            preferences(context).getBoolean(KEY_YOUTH_NOTICE_ACKNOWLEDGED + noticeId, false)

    fun acknowledgeYouthNotice(context: Context, noticeId: Long) {
        if (noticeId <= 0L) return
        preferences(context)
            .edit()
            .putBoolean(KEY_YOUTH_NOTICE_ACKNOWLEDGED + noticeId, true)
            .apply()
    }

    /**
     * Defaults are 22 and 8 when unset, and nothing here requires start to be less than end.
     */
    fun youthRestrictedStartHour(context: Context): Int =
        preferences(context).getInt(KEY_YOUTH_RESTRICTED_START_HOUR, 22).coerceIn(0, 23)

    fun youthRestrictedEndHour(context: Context): Int =
        preferences(context).getInt(KEY_YOUTH_RESTRICTED_END_HOUR, 8).coerceIn(0, 23)

    private fun isYouthFeatureEnabled(context: Context): Boolean =
        preferences(context).getBoolean(KEY_YOUTH_FEATURE_ENABLED, true)

    private fun preferences(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
}

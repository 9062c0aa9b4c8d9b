/*
 * Checks CompliancePreferences, which keeps youth-mode settings for the Robolectric application
 * context. It covers the user's own switch, a server policy applied through applyYouthModePolicy,
 * the payment restriction derived from both, the restricted hours and per-notice acknowledgements.
 * The policy helper fills the call with the feature on, not forced, restrictions enforced,
 * payments restricted and hours 22 to 8, so each test changes only the flag it is about. Within a
 * test, each call builds on what earlier calls stored.
 */
package com.limelight.compliance

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CompliancePreferencesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * The mainland identity requirement is always passed as false, since no test here is about it.
     */
    private fun policy(
        featureEnabled: Boolean = true,
        forceEnabled: Boolean = false,
        enforceRestrictions: Boolean = true,
        restrictPayments: Boolean = true,
        startHour: Int = 22,
        endHour: Int = 8,
    ) = CompliancePreferences.applyYouthModePolicy(
        context, featureEnabled, forceEnabled, enforceRestrictions, restrictPayments,
        requireMainlandIdentity = false, startHour = startHour, endHour = endHour,
    )

    @Test
    fun forcedYouthModeOverridesTheUsersChoiceUntilTheFeatureIsOff() {
        CompliancePreferences.setYouthModeEnabled(context, false)
        // A forced policy turns youth mode on although the user had switched it off.
        policy(forceEnabled = true)
        assertTrue(CompliancePreferences.isYouthModeEnabled(context))
        assertTrue(CompliancePreferences.isYouthModeForced(context))

        // With the feature off, youth mode reads as off and unforced even after the user turns it
        // on, and the force flag has no effect.
        policy(featureEnabled = false, forceEnabled = true)
        CompliancePreferences.setYouthModeEnabled(context, true)
        assertFalse(CompliancePreferences.isYouthModeEnabled(context))
        assertFalse(CompliancePreferences.isYouthModeForced(context))
    }

    @Test
    fun paymentsAreRestrictedInYouthModeUnlessAPolicyLiftsIt() {
        CompliancePreferences.setYouthModeEnabled(context, true)
        // Before any policy is applied in this test, youth mode on its own restricts payments.
        assertTrue(CompliancePreferences.isYouthPaymentRestricted(context))

        policy(restrictPayments = false)
        // Either a policy that does not restrict payments or one that does not enforce
        // restrictions lifts the restriction.
        assertFalse(CompliancePreferences.isYouthPaymentRestricted(context))

        policy(enforceRestrictions = false)
        assertFalse(CompliancePreferences.isYouthPaymentRestricted(context))

        // With the default policy back, turning youth mode off lifts the restriction too.
        policy()
        CompliancePreferences.setYouthModeEnabled(context, false)
        assertFalse(CompliancePreferences.isYouthPaymentRestricted(context))
    }

    @Test
    fun restrictedHoursDefaultToTenToEightAndStayOnTheClock() {
        assertEquals(22, CompliancePreferences.youthRestrictedStartHour(context))
        assertEquals(8, CompliancePreferences.youthRestrictedEndHour(context))

        // Out-of-range hours are clamped to 0..23, so 25 reads as 23 and -3 as 0.
        policy(startHour = 25, endHour = -3)
        assertEquals(23, CompliancePreferences.youthRestrictedStartHour(context))
        assertEquals(0, CompliancePreferences.youthRestrictedEndHour(context))
    }

    @Test
    fun noticesAreAcknowledgedPerIdAndNeverForNonPositiveIds() {
        CompliancePreferences.acknowledgeYouthNotice(context, 7L)
        assertTrue(CompliancePreferences.hasAcknowledgedYouthNotice(context, 7L))
        assertFalse(CompliancePreferences.hasAcknowledgedYouthNotice(context, 8L))

        // Acknowledging id 0 stores nothing, and a non-positive id is never reported as
        // acknowledged.
        CompliancePreferences.acknowledgeYouthNotice(context, 0L)
        assertFalse(CompliancePreferences.hasAcknowledgedYouthNotice(context, 0L))
    }
}

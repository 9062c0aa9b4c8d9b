/*
 * Builds the settings screen, which has system and youth-mode toggles, a queue-notification
 * toggle, language and about actions, logout, and legal footer links. SettingsRoute keeps each
 * toggle in Compose state, seeded from shared preferences or CompliancePreferences, and writes
 * every change back. It passes these values and callbacks to buildSynosSettingsItems, which turns
 * them into the ordered rows that SettingsScreen draws. Logout revokes the push token, stops the
 * queue service, clears both clients' access tokens and removes the stored token before calling
 * onLoggedOut.
 */
package com.limelight.ui.profile

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext

import com.android.xcompute.synos.feature.profile.settings.FooterLink
import com.android.xcompute.synos.feature.profile.settings.SettingItem
import com.android.xcompute.synos.feature.profile.settings.SettingsScreen
import com.android.xcompute.synos.feature.profile.settings.SettingsUiState
import com.limelight.R
import com.limelight.analytics.SynosAnalytics
import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client
import com.limelight.compliance.CaijiLegalLinks
import com.limelight.compliance.CompliancePreferences
import com.limelight.notifications.FcmTokenRegistrar
import com.limelight.notifications.QueueServiceController

@Composable
fun SettingsRoute(
    onBack: () -> Unit,
    onLoggedOut: () -> Unit,
    onAboutClick: () -> Unit,
    onLanguageClick: () -> Unit,
) {
    val context = LocalContext.current
    // Mode 0 is Context.MODE_PRIVATE, and the handle is fetched again only when the context
    // changes.
    val prefs = remember(context) { context.getSharedPreferences("synos_settings", 0) }
    // Both toggles default to true when their key has never been written, so a fresh install
    // starts with them enabled.
    var backgroundTimeout by remember { mutableStateOf(prefs.getBoolean("background_timeout", true)) }
    var queueNotification by remember { mutableStateOf(prefs.getBoolean("queue_notification", true)) }
    // After a change this is re-read from CompliancePreferences rather than set to the requested
    // value, so the switch shows what was actually stored.
    var youthModeEnabled by remember { mutableStateOf(CompliancePreferences.isYouthModeEnabled(context)) }
    // Read once per context, so a forced state that changes while the screen is open is not picked
    // up.
    val youthModeForced = remember(context) { CompliancePreferences.isYouthModeForced(context) }
    // Keyed on Unit, so the screen event is logged once when the route enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        SynosAnalytics.screen("settings", "SettingsRoute")
    }
    // The item list is rebuilt on each recomposition from the current state, so a toggle's new
    // value shows right after its state is set.
    SettingsScreen(
        state = SettingsUiState(
            items = buildSynosSettingsItems(
                context = context,
                version = "1.1.0",
                backgroundTimeoutEnabled = backgroundTimeout,
                queueNotificationEnabled = queueNotification,
                youthModeEnabled = youthModeEnabled,
                youthModeForced = youthModeForced,
                onBackgroundTimeoutChange = {
                    backgroundTimeout = it
                    prefs.edit().putBoolean("background_timeout", it).apply()
                },
                onQueueNotificationChange = { enabled ->
                    queueNotification = enabled
                    prefs.edit().putBoolean("queue_notification", enabled).apply()
                    if (enabled) {
                        // Turning the queue notification on registers the current push token with
                        // the backend.
                        FcmTokenRegistrar.registerCurrentToken(context)
                    } else {
                        // Turning it off revokes the token and also stops the running queue
                        // service, so no further queue updates arrive.
                        FcmTokenRegistrar.revokeCurrentToken(context)
                        QueueServiceController.stopService(context)
                    }
                },
                onYouthModeChange = { enabled ->
                    if (youthModeForced) return@buildSynosSettingsItems
                    CompliancePreferences.setYouthModeEnabled(context, enabled)
                    youthModeEnabled = CompliancePreferences.isYouthModeEnabled(context)
                },
                onAboutClick = onAboutClick,
                onLanguageClick = onLanguageClick,
                onLogout = {
                    SynosAnalytics.log("logout")
                    FcmTokenRegistrar.revokeCurrentToken(context)
                    QueueServiceController.stopService(context)
                    CentralControlClient.clearAccessToken()
                    CloudGameV1Client.clearAccessTokenOverride()
                    context.getSharedPreferences("central_control_auth", 0)
                        .edit()
                        .remove("access_token")
                        .apply()
                    onLoggedOut()
                },
            )
        ),
        onBackClick = onBack,
    )
}

/**
 * The order of the add calls is the on-screen order: three headed sections, then logout, the
 * version footer and the legal links.
 */
private fun buildSynosSettingsItems(
    context: Context,
    version: String,
    backgroundTimeoutEnabled: Boolean,
    queueNotificationEnabled: Boolean,
    youthModeEnabled: Boolean,
    youthModeForced: Boolean,
    onBackgroundTimeoutChange: (Boolean) -> Unit,
    onQueueNotificationChange: (Boolean) -> Unit,
    onYouthModeChange: (Boolean) -> Unit,
    onAboutClick: () -> Unit,
    onLanguageClick: () -> Unit,
    onLogout: () -> Unit,
): List<SettingItem> = buildList {
    add(SettingItem.Header("header_sys", R.string.system_settings))
    // Arguments are positional here: id, title, caption, checked state, then the change callback.
    add(
        SettingItem.Toggle(
            "bg_timeout",
            R.string.settings_background_timeout,
            R.string.settings_background_timeout_caption,
            backgroundTimeoutEnabled,
            onCheckedChange = onBackgroundTimeoutChange,
        )
    )
    // A forced youth mode cannot be toggled and shows its own caption
    add(
        SettingItem.Toggle(
            "youth_mode",
            R.string.youth_mode_settings_title,
            if (youthModeForced) R.string.youth_mode_settings_forced_caption else R.string.youth_mode_settings_caption,
            youthModeEnabled,
            !youthModeForced,
            onYouthModeChange,
        )
    )
    add(SettingItem.Header("header_notify", R.string.notification_settings))
    // No caption is passed, so this toggle shows only its title.
    add(
        SettingItem.Toggle(
            "queue_notify",
            R.string.queue_notification_toggle,
            isChecked = queueNotificationEnabled,
            onCheckedChange = onQueueNotificationChange,
        )
    )
    add(SettingItem.Header("header_about", R.string.settings_about_app))
    add(SettingItem.Action("language", R.string.language_switch_dialog_title, onClick = onLanguageClick))
    add(SettingItem.Action("about", R.string.settings_about_synos, onClick = onAboutClick))
    // The spacer separates the destructive logout action from the about section above it.
    add(SettingItem.Divider("logout-spacer", 34))
    add(SettingItem.Action("logout", R.string.log_out, isDestructive = true, onClick = onLogout))
    // The version string is placed into the version_number resource format.
    add(SettingItem.FooterVersion("footer_version", R.string.version_number, version))
    add(
        SettingItem.FooterLinks(
            "footer_links",
            listOf(
                FooterLink("privacy", R.string.privacy_policy) {
                    // Each footer link opens its legal page through CaijiLegalLinks, using the
                    // context captured from the route.
                    CaijiLegalLinks.open(context, "https://www.vendor.example/privacyPolicy.html")
                },
                FooterLink("agreement", R.string.terms_of_service) {
                    CaijiLegalLinks.open(context, "https://www.vendor.example/userAgreement.html")
                },
            )
        )
    )
}

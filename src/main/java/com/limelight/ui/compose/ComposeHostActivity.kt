/*
 * Hosts the Compose UI and runs an immediate in-app update through the Play update library.
 * onCreate sets the locale, creates the AppUpdateManager, and shows a startup and update gate that
 * then renders ComposeHostScreen with the intent's start page, flag and notification extras. An
 * update check reads appUpdateInfo and starts an IMMEDIATE flow when one is available or already
 * in progress. Otherwise it can open the store listing. immediateUpdateLaunchInProgress blocks a
 * second launch until the launcher's result clears it, and onResume relaunches a flow the library
 * still reports as in progress.
 */
package com.limelight.ui.compose

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.limelight.LimeLog
import com.limelight.ui.profile.SynosLanguageStore
import com.limelight.utils.UiHelper
import com.limelight.utils.UiTrace

class ComposeHostActivity : ComponentActivity() {
    private lateinit var appUpdateManager: AppUpdateManager
    /**
     * Set only when startUpdateFlowForResult reports a started flow. Every check returns early
     * while it is true.
     */
    private var immediateUpdateLaunchInProgress = false
    // A queue notification reopens this activity with CLEAR_TOP | SINGLE_TOP, so its extras also
    // arrive through onNewIntent while the screen is alive.
    private val notificationExtras = mutableStateOf<Bundle?>(null)
    /**
     * Registered as a property initializer, because the Activity Result API requires registration
     * before the activity is started.
     */
    private val appUpdateLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            immediateUpdateLaunchInProgress = false
            when (result.resultCode) {
                RESULT_OK -> {
                }
                else -> {
                    // The update was not completed, so check again and fall back to the store listing.
                    LimeLog.warning("[AppUpdate] immediate update flow ended with resultCode=${result.resultCode}")
                    checkForImmediateAppUpdate(allowStoreFallback = true)
                }
            }
        }

    override fun attachBaseContext(newBase: Context) {
        // The wrapped context becomes the base for every resource lookup this activity makes.
        super.attachBaseContext(SynosLanguageStore.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiTrace.screen("ComposeHostActivity", "app/src/main/java/com/limelight/ui/compose/ComposeHostActivity.kt")
        UiHelper.setLocale(this)
        appUpdateManager = AppUpdateManagerFactory.create(this)
        // Seeded from the launching intent. Because this is Compose state read inside setContent,
        // a later change from onNewIntent recomposes the screen with the new extras.
        notificationExtras.value = intent.extras

        setContent {
            // A missing or blank start_page becomes "library": null turns into "", and blank falls
            // back to "library". The intent is read inside the composable, so a recomposition
            // after onNewIntent sees the replaced intent.
            StartupPolicyAndUpdateGate(
                onCheckUpdate = { checkForImmediateAppUpdate(allowStoreFallback = true) },
            ) { youthPolicy ->
                ComposeHostScreen(
                    startPage = intent.getStringExtra("start_page").orEmpty().ifBlank { "library" },
                    finishOnTopUpExit = intent.getBooleanExtra("finish_on_top_up_exit", false),
                    youthPolicy = youthPolicy,
                    onCheckUpdate = { checkForImmediateAppUpdate(true) },
                    notificationExtras = notificationExtras.value,
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the intent that later reads of intent return, including the start_page lookup
        // during recomposition.
        setIntent(intent)
        notificationExtras.value = intent.extras
    }

    override fun onResume() {
        super.onResume()
        resumeImmediateAppUpdateIfNeeded()
    }

    private fun checkForImmediateAppUpdate(allowStoreFallback: Boolean) {
        // Runs only under this exact package name and never while a flow is launching.
        if (packageName != "com.norsalix.caiji" || immediateUpdateLaunchInProgress) {
            return
        }

        appUpdateManager.appUpdateInfo
            .addOnSuccessListener { info ->
                when {
                    // Branches are checked in order. An in-progress flow is resumed first, a new
                    // update needs IMMEDIATE to be allowed, and the listing opens only with
                    // fallback, for example when no update is available and allowStoreFallback is
                    // true.
                    info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS ->
                        startImmediateAppUpdate(info, allowStoreFallback)
                    info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                            info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) ->
                        startImmediateAppUpdate(info, allowStoreFallback)
                    allowStoreFallback ->
                        openPlayStoreListing()
                }
            }
            .addOnFailureListener { error ->
                LimeLog.warning("[AppUpdate] failed to query Play update info: ${error.message}")
                // A failed query still sends the user to the store when fallback is allowed.
                if (allowStoreFallback) {
                    openPlayStoreListing()
                }
            }
    }

    private fun resumeImmediateAppUpdateIfNeeded() {
        if (packageName != "com.norsalix.caiji" || immediateUpdateLaunchInProgress) {
            return
        }

        appUpdateManager.appUpdateInfo
            .addOnSuccessListener { info ->
                if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // Passing true means that a failed relaunch opens the store listing, even
                    // though this path never opens it on its own.
                    startImmediateAppUpdate(info, allowStoreFallback = true)
                }
            }
            .addOnFailureListener { error ->
                LimeLog.warning("[AppUpdate] failed to resume Play update flow: ${error.message}")
            }
    }

    private fun startImmediateAppUpdate(info: AppUpdateInfo, allowStoreFallback: Boolean) {
        // Checked again, because success listeners run asynchronously and a flow may have started
        // since the caller's guard.
        if (immediateUpdateLaunchInProgress) {
            return
        }

        try {
            // The call returns whether a flow started. On false the flag stays false and later
            // checks are not blocked.
            immediateUpdateLaunchInProgress = appUpdateManager.startUpdateFlowForResult(
                info,
                appUpdateLauncher,
                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
            )
            if (!immediateUpdateLaunchInProgress && allowStoreFallback) {
                openPlayStoreListing()
            }
        } catch (error: Exception) {
            // Reset so that a failed launch does not block later checks.
            immediateUpdateLaunchInProgress = false
            LimeLog.warning("[AppUpdate] failed to start immediate update flow: ${error.message}")
            if (allowStoreFallback) {
                openPlayStoreListing()
            }
        }
    }

    private fun openPlayStoreListing() {
        try {
            // The market URI is first pinned to the Play Store app. If that app is absent, the web
            // listing opens in any handler, and if nothing can open it only a warning is logged.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norsalix.caiji"))
            intent.setPackage("com.android.vending")
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.norsalix.caiji"),
                    ),
                )
            } catch (_: ActivityNotFoundException) {
                LimeLog.warning("[AppUpdate] no app can open Play Store listing")
            }
        }
    }

    companion object
}

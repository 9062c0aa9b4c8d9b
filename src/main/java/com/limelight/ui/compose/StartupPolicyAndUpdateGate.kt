package com.limelight.ui.compose

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.limelight.LimeLog
import com.limelight.backend.CentralControlClient
import com.limelight.compliance.CaijiLegalLinks
import com.limelight.compliance.CompliancePreferences
import com.limelight.ui.designsystem.CloudGameTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Fetches the client-version and youth-mode policies before anything else is shown. A required
 * update blocks the app behind a dialog that cannot be dismissed; an unreachable server lets the
 * app start with the default youth policy, so the login screen can still point it elsewhere.
 */
@Composable
internal fun StartupPolicyAndUpdateGate(
    onCheckUpdate: () -> Unit,
    content: @Composable (CentralControlClient.YouthModePolicy) -> Unit,
) {
    val context = LocalContext.current
    val nonceState = remember { VersionCheckNonceState() }
    val finishedState = remember { StartupPolicyCheckFinishedState() }
    val policyState = remember { mutableStateOf<CentralControlClient.ClientVersionPolicy?>(null) }
    val youthPolicyState = remember { mutableStateOf(CentralControlClient.YouthModePolicy.fromJson(JSONObject())) }

    LaunchedEffect(nonceState.value) {
        finishedState.value = false
        try {
            val (versionPolicy, youthPolicy) = withContext(Dispatchers.IO) { startupPolicies() }
            policyState.value = versionPolicy
            youthPolicyState.value = youthPolicy
            CompliancePreferences.applyYouthModePolicy(
                context,
                youthPolicy.enabled,
                youthPolicy.forceEnabled,
                youthPolicy.enforceRestrictions,
                youthPolicy.restrictPayments,
                youthPolicy.requireMainlandIdentity,
                youthPolicy.restrictedStartHour,
                youthPolicy.restrictedEndHour,
            )
        } catch (error: Exception) {
            if (error is kotlinx.coroutines.CancellationException) throw error
            LimeLog.warning("[StartupPolicy] policy check failed: ${error.message}")
            policyState.value = null
        }
        finishedState.value = true
    }

    CloudGameTheme {
        val policy = policyState.value
        when {
            !finishedState.value -> Surface(Modifier.fillMaxSize(), color = Color.Black) {
                Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }

            policy != null && policy.updateRequired -> Dialog(
                onDismissRequest = ForceUpdateEmptyAction,
                properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
            ) {
                Surface(color = Color.White) {
                    ForceUpdateDialogContent(
                        policy = policy,
                        onUpdate = startupUpdateAction(context, onCheckUpdate, policyState),
                        onRetry = startupRetryAction(nonceState),
                    )
                }
            }

            else -> content(youthPolicyState.value)
        }
    }
}

internal fun openExternalUrl(context: Context, url: String) {
    CaijiLegalLinks.open(context, url)
}

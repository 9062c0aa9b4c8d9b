/*
 * Runs the sign-in page, where a WeChat button and an optional account form both wait behind the
 * agreement dialog. They share busy and message state with the top-level helpers that finish or
 * abandon a sign-in. WeChat sign-in fetches a nonce on the IO dispatcher and hands off to
 * WeChatLoginBridge. finishWeChatLogin later exchanges the returned code and state, while account
 * sign-in calls login or register directly. Both success paths end in completeSignIn, which stores
 * the client's access token and passes on any region answer before onAuthenticated gets "wechat",
 * "account" or "register". The file also holds the blocked-region page, a dialog button, a region
 * check and the device region and id helpers.
 */
package com.limelight.ui.compose

import android.content.Context
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.limelight.LimeLog
import com.limelight.R
import com.limelight.auth.WeChatLoginBridge
import com.limelight.backend.CentralControlClient
import com.limelight.compliance.CompliancePreferences
import com.limelight.ui.designsystem.CloudGamePrimaryButton
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Signs in with WeChat, or with an account on the server named in the address field when WeChat
 * is not there. Every sign-in waits for the current agreement to be accepted first.
 */
@Composable
internal fun ComposeLoginScreen(
    onAuthenticated: (String) -> Unit,
    onRegionAccessChecked: (CentralControlClient.RegionAccess) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps each holder across recompositions, so typed text survives while the screen
    // stays in composition.
    val baseUrl = remember { ComposeLoginBaseUrlState() }
    val username = remember { ComposeLoginUsernameState() }
    val password = remember { ComposeLoginPasswordState() }
    val nickname = remember { ComposeLoginNicknameState() }
    val showAccountLogin = remember { ComposeLoginShowAccountLoginState() }
    // registering decides three things: which fields show, whether the client calls register or
    // login, and which tag reaches onAuthenticated.
    val registering = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    // busy disables both primary buttons while any sign-in runs. wechatBusy is set and cleared
    // together with it on every WeChat path shown here.
    val busy = remember { mutableStateOf(false) }
    val wechatBusy = remember { mutableStateOf(false) }
    // A non-null value both shows the agreement dialog and holds the action that withAgreement
    // deferred. Only the dialog's confirm runs that action.
    val pendingAgreementAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    // These strings are resolved during composition because stringResource is composable and
    // cannot be called from the coroutines and plain helpers that later show them.
    val signInFailedMessage = stringResource(R.string.login_failed)
    val wechatUnavailableMessage = stringResource(R.string.login_wechat_unavailable)
    val fieldsRequiredMessage = stringResource(R.string.login_fields_required)

    // Runs the action at once when the agreement is already accepted; otherwise it waits for the
    // agree button of the dialog.
    fun withAgreement(action: () -> Unit) {
        if (CompliancePreferences.hasAcceptedCurrentAgreement(context)) {
            action()
        } else {
            pendingAgreementAction.value = action
        }
    }

    // busy and wechatBusy are set before the coroutine launches. When the bridge starts
    // successfully, nothing in this lambda clears them again.
    val startWeChat = {
        busy.value = true
        wechatBusy.value = true
        message.value = ""
        scope.launch {
            try {
                // Both network steps block, so they run on Dispatchers.IO. If either
                // resolveRegionAccess or the nonce request throws, the catch below opens the
                // account form instead.
                val nonce = withContext(Dispatchers.IO) {
                    resolveRegionAccess(baseUrl.value)
                    CentralControlClient().getAuthNonce("wechat").nonce
                }
                val handler = WeChatLoginResultHandler(
                    nonce = nonce,
                    wechatUnavailableMessage = wechatUnavailableMessage,
                    scope = scope,
                    context = context,
                    onRegionAccessChecked = onRegionAccessChecked,
                    onAuthenticated = onAuthenticated,
                    signInFailedMessage = signInFailedMessage,
                    message = message,
                    showAccountLogin = showAccountLogin,
                    wechatBusy = wechatBusy,
                    busy = busy,
                )
                // A false return from the bridge is handled like an exception: the account form
                // opens and the unavailable text is shown.
                if (!WeChatLoginBridge.start(context, "YOUR_WECHAT_APP_ID", nonce, handler)) {
                    failWeChatLogin(message, showAccountLogin, wechatBusy, busy, wechatUnavailableMessage)
                }
            } catch (error: Exception) {
                // Rethrowing CancellationException lets the remembered scope cancel this coroutine
                // when the screen leaves composition, instead of reporting that as a failed
                // sign-in.
                if (error is CancellationException) throw error
                LimeLog.warning("[Login] WeChat sign-in could not start: ${error.message}")
                failWeChatLogin(message, showAccountLogin, wechatBusy, busy, wechatUnavailableMessage)
            }
        }
        Unit
    }

    // A whitespace-only username counts as missing, but the password is only checked for
    // emptiness. A password of three spaces passes. On this branch busy is never set.
    val startAccountLogin = {
        if (username.value.isBlank() || password.value.isEmpty()) {
            message.value = fieldsRequiredMessage
        } else {
            busy.value = true
            message.value = ""
            // The mode is captured before launching, so toggling the form mid-request changes
            // neither the call made nor the tag reported.
            val register = registering.value
            scope.launch {
                try {
                    val regionAccess = withContext(Dispatchers.IO) {
                        // The address field is applied here even when the region lookup fails,
                        // so the sign-in below goes to the same server.
                        val access = runCatching { resolveRegionAccess(baseUrl.value) }.getOrNull()
                        val client = CentralControlClient()
                        if (register) {
                            // Username and nickname are trimmed while the password is sent as
                            // typed. For example, "  bob " is sent as "bob".
                            client.register(username.value.trim(), password.value, nickname.value.trim(), deviceId(context))
                        } else {
                            client.login(username.value.trim(), password.value, deviceId(context))
                        }
                        // Only the region answer leaves the IO block. The token is read afterwards
                        // by completeSignIn through CentralControlClient.getAccessToken().
                        access
                    }
                    // busy is cleared only after the token is stored, so onAuthenticated runs with
                    // the token already saved.
                    completeSignIn(context, regionAccess, onRegionAccessChecked)
                    busy.value = false
                    onAuthenticated(if (register) "register" else "account")
                } catch (error: Exception) {
                    if (error is CancellationException) throw error
                    LimeLog.warning("[Login] account sign-in failed: ${error.message}")
                    // A BusinessException shows its own message. Any other error, or a
                    // BusinessException whose message is null, shows the generic failure text.
                    message.value = (error as? CentralControlClient.BusinessException)?.message ?: signInFailedMessage
                    busy.value = false
                }
            }
        }
        Unit
    }

    Surface(modifier = Modifier.fillMaxSize(), color = Color(0xFF101019)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp, vertical = 48.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.app_name),
                color = Color.White,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 24.dp),
            )
            // The WeChat button stays visible in both states of the form.
            CloudGamePrimaryButton(
                text = stringResource(R.string.login_wechat_action),
                onClick = { withAgreement(startWeChat) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value,
            )
            // The form opens from this link or when failWeChatLogin sets the flag. No control on
            // this screen sets the flag back to false.
            if (!showAccountLogin.value) {
                TextButton(onClick = { showAccountLogin.value = true }) {
                    Text(stringResource(R.string.login_account_action), color = Color(0xFFB9B4D6))
                }
            } else {
                LoginTextField(baseUrl, stringResource(R.string.login_server_label), KeyboardType.Uri)
                LoginTextField(username, stringResource(R.string.login_username_label), KeyboardType.Text)
                LoginTextField(password, stringResource(R.string.login_password_label), KeyboardType.Password)
                // A nickname typed and then hidden stays in its state, but it is only sent when
                // registering.
                if (registering.value) {
                    LoginTextField(nickname, stringResource(R.string.login_nickname_label), KeyboardType.Text)
                }
                CloudGamePrimaryButton(
                    text = stringResource(if (registering.value) R.string.login_register_action else R.string.login_sign_in_action),
                    onClick = { withAgreement(startAccountLogin) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value,
                )
                // This toggles the mode. The label names the other mode, so it reads "sign in"
                // while registering and "register" otherwise.
                TextButton(onClick = { registering.value = !registering.value }) {
                    Text(
                        stringResource(if (registering.value) R.string.login_sign_in_action else R.string.login_register_action),
                        color = Color(0xFFB9B4D6),
                    )
                }
            }
            // An empty or blank message hides the error row entirely.
            if (message.value.isNotBlank()) {
                Text(text = message.value, color = Color(0xFFFF8A80), fontSize = 14.sp)
            }
        }
    }

    // The action is copied into a local, so the confirm lambda still holds it after the state is
    // cleared to close the dialog.
    val pendingAction = pendingAgreementAction.value
    if (pendingAction != null) {
        // Dismissing or cancelling drops the action without accepting. Nothing runs and busy stays
        // untouched. Confirm accepts first, then closes the dialog, then runs the action, so later
        // taps run at once through withAgreement.
        Dialog(
            onDismissRequest = { pendingAgreementAction.value = null },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            BoxWithConstraints(
                modifier = Modifier.padding(24.dp),
                contentAlignment = Alignment.Center,
                content = synosAgreementBoxContent(
                    context = context,
                    onCancel = { pendingAgreementAction.value = null },
                    onConfirm = {
                        CompliancePreferences.acceptCurrentAgreement(context)
                        pendingAgreementAction.value = null
                        pendingAction()
                    },
                ),
            )
        }
    }
}

@Composable
private fun LoginTextField(state: MutableState<String>, label: String, keyboardType: KeyboardType) {
    // The Password keyboard type also turns on masking. Every other type shows plain text.
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (keyboardType == KeyboardType.Password) {
            PasswordVisualTransformation()
        } else {
            androidx.compose.ui.text.input.VisualTransformation.None
        },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        textStyle = MaterialTheme.typography.bodyLarge.copy(color = Color.White),
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Shown instead of every page while the server reports the device region as blocked.
 */
@Composable
internal fun RegionNotSupportedScreen(
    regionAccess: CentralControlClient.RegionAccess,
    email: MutableState<String>,
    onRetry: () -> Unit,
) {
    // The email state belongs to the caller, so the typed address outlives this page. What retry
    // does is up to onRetry.
    Surface(modifier = Modifier.fillMaxSize(), color = Color(0xFF101019)) {
        Column(
            modifier = Modifier.fillMaxSize().padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.region_not_supported_title),
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
            // The region string from the server's answer is formatted into the message resource.
            Text(
                text = stringResource(R.string.region_not_supported_message, regionAccess.region),
                color = Color(0xFFB9B4D6),
                fontSize = 14.sp,
            )
            LoginTextField(email, stringResource(R.string.region_not_supported_email_label), KeyboardType.Email)
            CloudGamePrimaryButton(
                text = stringResource(R.string.region_not_supported_retry),
                onClick = onRetry,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Flat dialog button in the SynosDialog style.
 */
@Composable
internal fun SynosDialogTextButton(
    text: String,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // heightIn keeps the button at least 48dp tall, whatever modifier the caller passes.
    TextButton(onClick = onClick, modifier = modifier.heightIn(min = 48.dp)) {
        Text(text = text, color = color, fontSize = 20.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * This exchanges the WeChat code and state for a sign-in, then loads the region answer. A failed
 * region load becomes null and does not stop the sign-in, but a failed wechatLogin goes to the
 * catch.
 */
internal fun finishWeChatLogin(
    scope: CoroutineScope,
    context: Context,
    onRegionAccessChecked: (CentralControlClient.RegionAccess) -> Unit,
    onAuthenticated: (String) -> Unit,
    signInFailedMessage: String,
    wechatUnavailableMessage: String,
    message: MutableState<String>,
    showAccountLogin: MutableState<Boolean>,
    wechatBusy: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    code: String,
    state: String,
) {
    scope.launch {
        try {
            val regionAccess = withContext(Dispatchers.IO) {
                CentralControlClient().wechatLogin(code, state, deviceId(context))
                // When this returns null, completeSignIn skips onRegionAccessChecked.
                runCatching { loadRegionAccess() }.getOrNull()
            }
            completeSignIn(context, regionAccess, onRegionAccessChecked)
            // Both flags are cleared before onAuthenticated, so the buttons are enabled again if
            // the screen stays shown.
            wechatBusy.value = false
            busy.value = false
            onAuthenticated("wechat")
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            LimeLog.warning("[Login] WeChat sign-in failed: ${error.message}")
            // Unlike failWeChatLogin, this path leaves the account form as it was and only shows
            // the failure text.
            cancelWeChatLogin(message, wechatBusy, busy, signInFailedMessage)
        }
    }
}

/**
 * WeChat is missing or refused the request: the account form is opened in its place.
 */
internal fun failWeChatLogin(
    message: MutableState<String>,
    showAccountLogin: MutableState<Boolean>,
    wechatBusy: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    wechatUnavailableMessage: String,
) {
    // The form is opened before the flags are cleared, so the account fields appear as the buttons
    // are enabled again.
    showAccountLogin.value = true
    cancelWeChatLogin(message, wechatBusy, busy, wechatUnavailableMessage)
}

/**
 * Ends a WeChat sign-in with [text] shown; a cancel by the user shows nothing.
 */
internal fun cancelWeChatLogin(
    message: MutableState<String>,
    wechatBusy: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    text: String = "",
) {
    // An empty text hides the message row, since the screen draws only non-blank messages. Both
    // flags are cleared so the buttons are enabled again.
    message.value = text
    wechatBusy.value = false
    busy.value = false
}

internal fun checkRegionAccess(
    scope: CoroutineScope,
    regionAccess: MutableState<CentralControlClient.RegionAccess?>,
) {
    scope.launch {
        try {
            // The state is written only after the IO call returns, so observers see either the
            // previous answer or the new one.
            regionAccess.value = withContext(Dispatchers.IO) { loadRegionAccess() }
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            // An unreachable server blocks nobody; the last known answer stays.
            LimeLog.warning("[RegionAccess] check failed: ${error.message}")
        }
    }
}

/**
 * The country comes from the default locale and is uppercased with Locale.US, so the result does
 * not depend on the language rules of the device locale.
 */
internal fun getDeviceRegion(): String = Locale.getDefault().country.uppercase(Locale.US)

/**
 * The token the sign-in stored in the clients is kept for the next start; the host registers the
 * push token once it sees the sign-in.
 */
private fun completeSignIn(
    context: Context,
    regionAccess: CentralControlClient.RegionAccess?,
    onRegionAccessChecked: (CentralControlClient.RegionAccess) -> Unit,
) {
    // apply writes the preference in the background. The token is read from CentralControlClient
    // after the sign-in call has returned.
    context.getSharedPreferences("central_control_auth", Context.MODE_PRIVATE)
        .edit()
        .putString("access_token", CentralControlClient.getAccessToken())
        .apply()
    // The callback runs only when a region answer was obtained. Otherwise the caller keeps
    // whatever answer it had.
    regionAccess?.let(onRegionAccessChecked)
}

/**
 * This reads Settings.Secure.ANDROID_ID, and orEmpty turns a null result into an empty string, so
 * the client calls always get a non-null value.
 */
private fun deviceId(context: Context): String =
    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

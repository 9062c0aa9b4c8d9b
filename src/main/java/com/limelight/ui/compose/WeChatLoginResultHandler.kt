/*
 * Routes a WeChat login result to one of three outcomes: finish the sign-in, fail it, or cancel
 * it. The handler holds the expected nonce and the shared Compose states (message, account-login
 * visibility, busy flags) that the finish, fail and cancel helpers update. Because it is itself a
 * function of WeChatLoginBridge.Result, it can be passed directly wherever such a callback is
 * taken.
 */
package com.limelight.ui.compose

import android.content.Context

import androidx.compose.runtime.MutableState

import com.limelight.auth.WeChatLoginBridge
import com.limelight.backend.CentralControlClient

import kotlinx.coroutines.CoroutineScope

internal class WeChatLoginResultHandler(
    private val nonce: String,
    private val wechatUnavailableMessage: String,
    private val scope: CoroutineScope,
    private val context: Context,
    private val onRegionAccessChecked: (CentralControlClient.RegionAccess) -> Unit,
    private val onAuthenticated: (String) -> Unit,
    private val signInFailedMessage: String,
    private val message: MutableState<String>,
    private val showAccountLogin: MutableState<Boolean>,
    private val wechatBusy: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
) : (WeChatLoginBridge.Result) -> Unit {
    override fun invoke(result: WeChatLoginBridge.Result) {
        when {
            // A result succeeds only when errCode is 0, the code is non-blank, and the state
            // equals the nonce. For example, errCode 0 with code "c1" and state "abc" against
            // nonce "xyz" does not match here and fails in the next branch.
            result.errCode == 0 && !result.code.isNullOrBlank() && result.state == nonce ->
                finishWeChatLogin(
                    scope = scope,
                    context = context,
                    onRegionAccessChecked = onRegionAccessChecked,
                    onAuthenticated = onAuthenticated,
                    signInFailedMessage = signInFailedMessage,
                    wechatUnavailableMessage = wechatUnavailableMessage,
                    message = message,
                    showAccountLogin = showAccountLogin,
                    wechatBusy = wechatBusy,
                    busy = busy,
                    code = result.code.orEmpty(),
                    state = result.state ?: nonce,
                )

            // Reached with errCode 0 only when the code is blank or the state differs. A
            // mismatched state fails here. A matching state with a blank code falls to the final
            // else and also fails.
            result.errCode == 0 && result.state != nonce ->
                failWeChatLogin(message, showAccountLogin, wechatBusy, busy, wechatUnavailableMessage)

            // -2: the user cancelled the WeChat authorization
            result.errCode == -2 ->
                cancelWeChatLogin(message, wechatBusy, busy)

            else ->
                failWeChatLogin(message, showAccountLogin, wechatBusy, busy, wechatUnavailableMessage)
        }
    }
}

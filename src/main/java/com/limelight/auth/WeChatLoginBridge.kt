/*
 * Starts a WeChat sign-in request and routes the SDK's reply back to the caller. start registers
 * the app, stores the API handle and callback, then sends an auth request. dispatch is called when
 * the SDK's response arrives; it hands the response to the stored callback once and clears both
 * fields.
 */
package com.limelight.auth

import android.content.Context
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WeChatLoginBridge {
    data class Result(
        val errCode: Int,
        val errMessage: String?,
        val code: String?,
        val state: String?,
    )

    private var api: IWXAPI? = null
    /**
     * Only one request is pending at a time, and a new start replaces any earlier callback.
     */
    private var callback: ((Result) -> Unit)? = null

    @Synchronized
    fun start(context: Context, appId: String, state: String, onResult: (Result) -> Unit): Boolean {
        if (appId.isBlank() || state.isBlank()) return false

        val wxApi = WXAPIFactory.createWXAPI(context.applicationContext, appId, true)
        if (!wxApi.isWXAppInstalled || wxApi.wxAppSupportAPI <= 0) {
            return false
        }

        wxApi.registerApp(appId)
        // Handle and callback are set before sendReq so that a reply arriving at once finds them;
        // if the send fails, they are cleared below.
        api = wxApi
        callback = onResult

        val request = SendAuth.Req()
        request.scope = "snsapi_userinfo"
        request.state = state
        if (wxApi.sendReq(request)) {
            return true
        }

        callback = null
        api = null
        return false
    }

    @Synchronized
    fun dispatch(response: SendAuth.Resp) {
        // The callback runs while the lock is held, and a response that arrives with no pending
        // request is dropped.
        val pendingCallback = callback
        callback = null
        api = null
        pendingCallback?.invoke(
            Result(
                errCode = response.errCode,
                errMessage = response.errStr,
                code = response.code,
                state = response.state,
            ),
        )
    }
}

/*
 * Launches a WeChat payment from order fields passed in a map and reports the outcome to one
 * pending callback. start builds a PayReq from the map, rejects it when required fields are blank,
 * stores the handle and callback, and sends the request. dispatch consumes that callback when the
 * SDK's reply arrives.
 */
package com.limelight.auth

import android.content.Context
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WeChatPayBridge {
    private var api: IWXAPI? = null
    private var callback: ((Boolean, String) -> Unit)? = null

    @Synchronized
    fun start(
        context: Context,
        appId: String,
        params: Map<*, *>,
        callback: (Boolean, String) -> Unit,
    ): Boolean {
        if (appId.isBlank()) return false
        val wxApi = WXAPIFactory.createWXAPI(context.applicationContext, appId, true)
        if (!wxApi.isWXAppInstalled || wxApi.wxAppSupportAPI <= 0) return false

        wxApi.registerApp(appId)
        val request = PayReq().apply {
            // Each map value must be a String or absent, since as String? throws on other types. A
            // blank appid falls back to the appId argument, and a blank package falls back to
            // "Sign=WXPay".
            this.appId = (params["appid"] as String?).orEmpty().ifBlank { appId }
            partnerId = params["partnerid"] as String? ?: ""
            prepayId = params["prepayid"] as String? ?: ""
            packageValue = (params["package"] as String?).orEmpty().ifBlank { "Sign=WXPay" }
            nonceStr = params["noncestr"] as String? ?: ""
            timeStamp = params["timestamp"] as String? ?: ""
            sign = params["sign"] as String? ?: ""
        }
        // Only these three fields are checked, so the nonce and timestamp may stay empty.
        if (request.partnerId.isBlank() || request.prepayId.isBlank() || request.sign.isBlank()) return false

        api = wxApi
        this.callback = callback
        if (wxApi.sendReq(request)) return true
        this.callback = null
        api = null
        return false
    }

    @Synchronized
    fun dispatch(resp: BaseResp) {
        val payResp = resp as? PayResp
        // With no pending callback, this returns before api is cleared.
        val pendingCallback = callback ?: return
        callback = null
        api = null
        // Success means errCode equals ERR_OK. extData comes only from a PayResp and is otherwise
        // empty.
        pendingCallback(resp.errCode == BaseResp.ErrCode.ERR_OK, payResp?.extData.orEmpty())
    }
}

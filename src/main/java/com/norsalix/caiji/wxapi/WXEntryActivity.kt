/*
 * Receives WeChat OpenSDK callbacks through a lazily created IWXAPI. The launching intent and any
 * later one go to handleIntent with this activity as handler. Login responses go to
 * WeChatLoginBridge and all other responses to WeChatPayBridge, and the activity then closes.
 */
package com.norsalix.caiji.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.limelight.auth.WeChatLoginBridge
import com.limelight.auth.WeChatPayBridge
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A reused instance gets new callbacks here, and a null intent is ignored.
        intent?.let { api.handleIntent(it, this) }
    }

    override fun onResp(resp: BaseResp) {
        // Any response other than SendAuth.Resp, including payment results, goes to the pay
        // bridge.
        when (resp) {
            is SendAuth.Resp -> WeChatLoginBridge.dispatch(resp)
            else -> WeChatPayBridge.dispatch(resp)
        }
        finish()
    }

    override fun onReq(req: BaseReq) {
        // Requests from WeChat are not handled, and the activity just closes.
        finish()
    }
}

/*
 * Receives WeChat SDK callbacks: the launching intent is handed to the IWXAPI, which calls back
 * onReq or onResp on this activity. For "login" and "bind" responses, onResp requires an OK error
 * code and a state that matches the one WeiXinUtil stored when it sent the request. It then
 * exchanges the returned code through NetHelper.getWxToken and answers WxChannel.loginResult()
 * with a map holding a success flag and a message. The activity closes itself after each callback,
 * with no transition animation.
 */
package com.torvadex.cloudwardrobe.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.torvadex.cloudwardrobe.bean.WxInfoBean
import com.torvadex.cloudwardrobe.channel.WxChannel
import com.torvadex.cloudwardrobe.net.NetHelper
import java.util.HashMap

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent lets the SDK parse the intent and call onReq or onResp on this handler.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() pointing at the newest intent when this instance is reused.
        setIntent(intent)
        api?.handleIntent(intent, this)
        finish()
    }

    /**
     * api stays null until onCreate runs, so the ?. calls before that do nothing.
     */
    private var api: IWXAPI? = null
    private var resp: BaseResp? = null
    /**
     * Requests that start inside WeChat are only logged; the activity then closes.
     */
    override fun onReq(baseReq: BaseReq?) {
        Log.d("WXEntryActivity", "WXonReq1" + baseReq?.transaction)
        Log.d("WXEntryActivity", "WXonReq1" + baseReq?.type)
        finish()
    }

    override fun onResp(baseResp: BaseResp?) {
        Log.d("WXEntryActivity", "WXonResp2" + baseResp?.transaction)
        Log.d("WXEntryActivity", "WXonReq1" + baseResp?.type)
        // transaction is whatever the sender set on its request: WeiXinUtil's image shares use
        // SHARE_WX_CIRCLE, and login uses the caller's string, of which only "login" and "bind"
        // are handled here.
        when (baseResp?.transaction) {
            WeiXinUtil.SHARE_WX_CIRCLE -> {//分享回调
            }
            "login", "bind" -> {//登陆、绑定回调
                // Because && short-circuits, consumeAuthState runs only for OK responses. A
                // response that is not a SendAuth.Resp passes a null state and is rejected. A
                // matched state is cleared, so a repeated response with the same state falls to
                // the else branch.
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK &&
                    WeiXinUtil.consumeAuthState((baseResp as? SendAuth.Resp)?.state)
                ) {
                    Log.e("wxlogin", "ERR_OK")
                    try {
                        // This cast holds because consumeAuthState returned true only for a
                        // non-null state, and the safe cast yields one only from a SendAuth.Resp.
                        val code = (baseResp as SendAuth.Resp).code
                        NetHelper.getWxToken(
                            code,
                            object : NetHelper.ResponseCallback {
                                override fun <T> success(vararg bean: T) {
                                    Log.e("wxlogin", "success")
                                    // The first callback argument is expected to be a WxInfoBean;
                                    // any other type throws ClassCastException.
                                    val wxInfoBean = bean[0] as WxInfoBean
                                    val map=HashMap<String,Any?>().apply {
                                        put("openid",wxInfoBean.openid)
                                        put("nickname",wxInfoBean.nickname)
                                        put("sex",wxInfoBean.sex)
                                        put("province",wxInfoBean.province)
                                        put("city",wxInfoBean.city)
                                        put("country",wxInfoBean.country)
                                        put("headimgurl",wxInfoBean.headimgurl)
                                        put("unionid",wxInfoBean.unionid)
                                        put("success", true)
                                        put("message", "登录成功")
                                    }
                                    WxChannel.loginResult()?.success(map)
                                }

                                // fail and error answer with the same shape as the else branch,
                                // using their first argument, cast to String, as the message.
                                override fun <T : Any?> fail(vararg msg: T) {
                                    val map=HashMap<String,Any?>().apply {
                                        put("success", false)
                                        put("message", msg[0] as String)
                                    }
                                    WxChannel.loginResult()?.success(map)
                                    Log.e("wxlogin", "ERR_OK" + msg[0])
                                }

                                override fun <T : Any?> error(vararg errorMsg: T) {
                                    val map=HashMap<String,Any?>().apply {
                                        put("success", false)
                                        put("message", errorMsg[0] as String)
                                    }
                                    WxChannel.loginResult()?.success(map)
                                    Log.e("wxlogin", "ERR_OK" + errorMsg[0])
                                }
                            })
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        Log.e("wxlogin", "ERR_OK")
                    }
                } else {
                    // Cancelled, denied or a state that doesn't match: the pending call still gets
                    // its answer.
                    val map=HashMap<String,Any?>().apply {
                        put("success", false)
                        put("message", "登录失败")
                    }
                    WxChannel.loginResult()?.success(map)
                }
            }
            else -> {
            }
        }
        // Runs for every transaction, including share and unknown ones.
        finish()
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so that closing this pass-through screen shows no animation.
        overridePendingTransition(0, 0)
    }
}

package com.torvadex.cloudwardrobe

import android.app.Application
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class App : Application() {
    companion object {
        /** Registered once at start; WeiXinUtil sends text shares through it. */
        lateinit var wxApi: IWXAPI
    }

    override fun onCreate() {
        super.onCreate()
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        wxApi.registerApp("YOUR_WECHAT_APP_ID")
    }
}

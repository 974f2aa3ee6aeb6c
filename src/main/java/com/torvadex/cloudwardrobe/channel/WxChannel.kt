package com.torvadex.cloudwardrobe.channel

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel

object WxChannel {
    /** The Dart side's login or bind call that WeChat's reply answers. */
    private var pendingLogin: MethodChannel.Result? = null

    @Synchronized
    fun setLoginResult(result: MethodChannel.Result) {
        pendingLogin = result
    }

    /**
     * Takes the pending call, so it is answered once. NetHelper calls back on an OkHttp worker
     * thread and Flutter takes replies on the main thread only, so the reply handed out posts there.
     */
    @Synchronized
    fun loginResult(): MethodChannel.Result? {
        val result = pendingLogin ?: return null
        pendingLogin = null
        val main = Handler(Looper.getMainLooper())
        return object : MethodChannel.Result {
            override fun success(value: Any?) { main.post { result.success(value) } }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                main.post { result.error(errorCode, errorMessage, errorDetails) }
            }
            override fun notImplemented() { main.post { result.notImplemented() } }
        }
    }
}

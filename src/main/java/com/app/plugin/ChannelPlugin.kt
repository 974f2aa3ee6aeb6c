/*
 * Answers login and bind calls on the weixin channel by parking the call's reply in WxChannel and
 * starting WeChat's auth, so the reply is given later and from outside this class.
 */
package com.app.plugin

import android.app.Activity
import com.torvadex.cloudwardrobe.channel.WxChannel
import com.torvadex.cloudwardrobe.wxapi.WeiXinUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * WeChat login and bind. WeChat's reply reaches WXEntryActivity, which answers the call through
 * WxChannel; the method name is the request's transaction.
 */
class ChannelPlugin(private val activity: Activity) : FlutterPlugin, MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "weixin")
        channel!!.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel!!.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "login", "bind" -> {
                // The reply is parked before WeChat starts, so WeChat's answer finds it waiting; a
                // second call made before that answer replaces the reply that is waiting.
                WxChannel.setLoginResult(result)
                WeiXinUtil.login(activity, call.method)
            }
            else -> result.notImplemented()
        }
    }
}

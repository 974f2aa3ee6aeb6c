/*
 * Answers login calls on the qq_login channel by starting QQ's login and keeping a listener that
 * turns QQ's result into the call's reply. ListenerHolder is one object for the whole process, so
 * the activity-result path can find the listener without a reference to this plugin. The listener
 * is held before the login starts, so it is in place when QQ's result comes back.
 */
package com.app.plugin

import android.app.Activity
import f.j.d.c
import f.j.d.d_2
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * QQ login. The QQ app's result of request 11101 comes back through MainActivity.onActivityResult,
 * which hands it to the listener that ListenerHolder holds.
 */
class ActivityResultPlugin(private val activity: Activity) : FlutterPlugin, MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null

    object ListenerHolder {
        /**
         * Holds one listener, and each login call replaces the one before.
         */
        private var listener: c? = null

        fun currentListener(): c? = listener

        internal fun hold(listener: c) {
            this.listener = listener
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "qq_login")
        channel!!.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel!!.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "login") return result.notImplemented()
        // Each outcome answers differently: a response string is the success value, an error
        // answers code error, and a cancel answers code cancel.
        ListenerHolder.hold(object : c {
            override fun onComplete(response: String) = result.success(response)
            override fun onError(message: String?) = result.error("error", message, null)
            override fun onCancel() = result.error("cancel", "QQ登录已取消", null)
        })
        d_2.login(activity)
    }
}

/*
 * Answers share calls on the weixin_share channel by handing text, or a decoded bitmap, to
 * WeiXinUtil. Text shares answer true at once. Image shares answer through the ShareSuccess
 * callback that WeiXinUtil is given, so their reply can come later.
 */
package com.app.plugin

import android.app.Activity
import android.graphics.BitmapFactory
import com.torvadex.cloudwardrobe.wxapi.WeiXinUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

/** Shares text, or an image file, to a WeChat chat or to Moments. */
class WechatShare(private val activity: Activity) : FlutterPlugin, MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "weixin_share")
        channel!!.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel!!.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "shareText" -> {
                WeiXinUtil.shareTextToWx(call.argument<String>("text") ?: "")
                // true is answered without waiting for any outcome from WeiXinUtil.
                result.success(true)
            }
            "shareImageToFriend", "shareImageToCircle" -> {
                // A failure answers false, as the error code, with its message.
                val share = object : WeiXinUtil.ShareSuccess {
                    override fun success() = result.success(true)
                    override fun fail(message: String?) = result.error("false", message, null)
                }
                // A missing or unreadable file throws and answers with its exception's message. A
                // file that opens but isn't an image makes decodeStream return null, which answers
                // with the fixed message instead. Both returns leave onMethodCall before
                // WeiXinUtil is reached, and use closes the stream either way.
                val bitmap = try {
                    File(call.argument<String>("imagePath") ?: "").inputStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    return share.fail(e.message)
                } ?: return share.fail("图片无法读取")
                val description = call.argument<String>("description") ?: ""
                // Only the method name picks the target: Friend goes to a chat, and the other name
                // goes to Moments.
                if (call.method == "shareImageToFriend") {
                    WeiXinUtil.shareBitmapToWxFriend(activity, bitmap, description, share)
                } else {
                    WeiXinUtil.shareToWxCircle(activity, bitmap, description, share)
                }
            }
            else -> result.notImplemented()
        }
    }
}

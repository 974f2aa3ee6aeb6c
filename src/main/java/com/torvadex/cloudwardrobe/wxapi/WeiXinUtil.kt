/*
 * Builds and sends WeChat SDK requests: a text share to a chat, image shares to a chat or the
 * timeline with a small JPEG thumbnail, and an auth request for login. login generates a random
 * state, keeps it in pendingAuthState and attaches it to the request. WXEntryActivity later passes
 * the returned state to consumeAuthState, which accepts it once and then clears it. Both state
 * methods are synchronized on this object, so generating and consuming a state cannot interleave.
 * Image shares tag their requests with SHARE_WX_CIRCLE so the entry activity can recognise the
 * responses.
 */
package com.torvadex.cloudwardrobe.wxapi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.torvadex.cloudwardrobe.App
import java.io.ByteArrayOutputStream
import java.security.SecureRandom

object WeiXinUtil {

    /**
     * This is the transaction for both image-share methods, which is the value WXEntryActivity
     * matches.
     */
    val SHARE_WX_CIRCLE = "share_wx_circle"

    /**
     * Holds only the latest login state. A new login overwrites it, so a response to an earlier
     * request no longer matches.
     */
    private var pendingAuthState: String? = null

    private val stateRandom = SecureRandom()

    @Synchronized
    private fun newAuthState(): String {
        val bytes = ByteArray(16)
        stateRandom.nextBytes(bytes)
        // Each byte becomes two lowercase hex digits, for example -1 becomes "ff" and 10 becomes
        // "0a", giving a 32-character string.
        val state = bytes.joinToString("") { "%02x".format(it) }
        pendingAuthState = state
        return state
    }

    @Synchronized
    internal fun consumeAuthState(state: String?): Boolean {
        val expected = pendingAuthState
        // A null expected value means no login is pending or the state was already consumed, so a
        // duplicate response returns false.
        if (expected == null || state == null || expected != state) {
            return false
        }
        // Clearing on a match makes each state usable only once.
        pendingAuthState = null
        return true
    }

    /**
     * The share methods here call success() right after sendReq returns, before any reply from
     * WeChat.
     */
    interface ShareSuccess {
        fun success()
        fun fail(message: String? = null)
    }

    fun shareTextToWx(text: String) {
        val textObj = WXTextObject()
        textObj.text = text
        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        msg.description = text
        val req = SendMessageToWX.Req()
        // A time-based transaction matches none of the onResp branches, so its response only
        // closes the entry activity.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        App.wxApi.sendReq(req)
    }

    private fun bitmap2Bytes(bitmap: Bitmap, needRecycle: Boolean): ByteArray {
        // The side is min(width, height). An 80x60 bitmap gives 60, so the top-left 60x60 area is
        // kept.
        var size = if (bitmap.height > bitmap.width) bitmap.width else bitmap.height
        val result = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
        val canvas = Canvas(result)
        // retries with the bitmap height if closing the stream fails
        while (true) {
            // The source and destination rects are identical, so pixels are copied without
            // scaling.
            canvas.drawBitmap(bitmap, Rect(0, 0, size, size), Rect(0, 0, size, size), null)
            if (needRecycle) bitmap.recycle()

            val output = ByteArrayOutputStream()
            // The output is a lossy JPEG at quality 30 in RGB_565, which keeps the thumbnail bytes
            // small.
            result.compress(Bitmap.CompressFormat.JPEG, 30, output)
            result.recycle()

            val bytes = output.toByteArray()
            try {
                output.close()
                return bytes
            } catch (e: Exception) {
                size = bitmap.height
            }
        }
    }

    /**
     * For PNG the quality value is ignored because the format is lossless. A failure while closing
     * the stream is only printed, and the bytes are still returned.
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray? {
        val output = ByteArrayOutputStream()

        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }

        val result: ByteArray? = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * The full bitmap goes in the WXImageObject, and a 50x50 copy becomes the thumbnail.
     * bitmap2Bytes recycles that copy, and thumbBmp is recycled after sending, so callers must not
     * draw thumbBmp afterwards.
     */
    fun shareBitmapToWxFriend(context: Context, thumbBmp: Bitmap, description: String, success: ShareSuccess?) {
        val mWeixinAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",true)
        // WXImageObject 对象
        val imgObj = WXImageObject(thumbBmp)
        val msg = WXMediaMessage()
        msg.description = description
        msg.mediaObject = imgObj
        val scaledBmp =
                Bitmap.createScaledBitmap(thumbBmp, 50, 50, true) //分享出去的缩略图，需要压缩，所以不清晰
        msg.thumbData = bitmap2Bytes(scaledBmp, true)
        val req = SendMessageToWX.Req()
        req.transaction = SHARE_WX_CIRCLE
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        mWeixinAPI.sendReq(req)

        thumbBmp.recycle()
        success?.success()
    }


    /**
     * 分享图片到微信
     */
    fun shareToWxCircle(context: Context, thumbBmp: Bitmap, description: String, success: ShareSuccess?) {
        val mWeixinAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",true)
        // WXImageObject 对象
        val imgObj = WXImageObject(thumbBmp)
        val msg = WXMediaMessage()
        msg.description = description
        msg.mediaObject = imgObj

        val scaledBmp =
                Bitmap.createScaledBitmap(thumbBmp, 50, 50, true) //分享出去的缩略图，需要压缩，所以不清晰
        msg.thumbData = bitmap2Bytes(scaledBmp, true)
        val req = SendMessageToWX.Req()
        req.transaction = SHARE_WX_CIRCLE
        req.message = msg
        // This differs from shareBitmapToWxFriend only in the scene, which here is the timeline.
        req.scene = SendMessageToWX.Req.WXSceneTimeline
        mWeixinAPI.sendReq(req)

        thumbBmp.recycle()

        success?.success()
    }

    fun login(context: Context, transaction: String) {
        val mWeixinAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",true)
        // The app is registered with the SDK before the installed check and any request.
        mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID")
        // If WeChat is not installed, nothing is sent and no state is stored, so no response
        // reaches WXEntryActivity.
        if (mWeixinAPI != null && mWeixinAPI.isWXAppInstalled) {
            //微信登录
            val req = SendAuth.Req()
            req.transaction = transaction
            //应用的作用域，获取个人信息
            req.scope = "snsapi_userinfo"
            // The fresh state replaces any pending one, invalidating an earlier unfinished login.
            req.state = newAuthState()
            mWeixinAPI.sendReq(req)
        }

    }
}

/*
 * Checks each share method on the weixin_share channel against the real WeChat SDK. It reads back
 * the request the SDK sent to WeChatApp and rebuilds it as a SendMessageToWX.Req.
 */
package com.app.plugin

import android.graphics.Bitmap
import android.graphics.Color
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.torvadex.cloudwardrobe.DartSideExample.Companion.call
import com.torvadex.cloudwardrobe.MainActivity
import com.torvadex.cloudwardrobe.wxapi.WeChatApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WechatShareTest {
    private fun share(method: String, args: Map<String, Any?>) =
        call(Robolectric.buildActivity(MainActivity::class.java).setup().get(), "weixin_share", method, args)

    @Test
    fun eachShareSendsItsRequestAndAnswersTrue() {
        // install runs before the first share, so the SDK finds WeChat present when it sends.
        WeChatApp.install()
        assertEquals(true, share("shareText", mapOf("text" to "hello")).value)
        // sentRequest takes the next started activity, so each share's request is read right after
        // that share.
        val text = SendMessageToWX.Req(WeChatApp.sentRequest())
        assertEquals("hello", (text.message.mediaObject as WXTextObject).text)
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene)

        val image = File.createTempFile("look", ".png")
        // An 80 by 60 red PNG gives decodeStream a real image, so the share reaches WeiXinUtil and
        // the request's thumbnail bytes can be checked.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, image.outputStream())
        // Each image method is paired with the scene its request must carry: the chat scene for
        // Friend and Timeline for Circle.
        mapOf("shareImageToFriend" to SendMessageToWX.Req.WXSceneSession,
            "shareImageToCircle" to SendMessageToWX.Req.WXSceneTimeline).forEach { (method, scene) ->
            assertEquals(true, share(method, mapOf("imagePath" to image.path, "description" to "my look")).value)
            val req = SendMessageToWX.Req(WeChatApp.sentRequest())
            assertEquals(scene, req.scene)
            assertEquals("my look", req.message.description)
            assertTrue(req.message.thumbData.isNotEmpty())
        }
    }

    @Test
    fun unreadableImageAnswersFalseWithAMessage() {
        // No install is needed here, because the missing file fails before WeiXinUtil is called;
        // the error code is the string false.
        val reply = share("shareImageToFriend", mapOf("imagePath" to "/no/such.png", "description" to "d"))
        assertEquals("false", reply.error!!.first)
        assertTrue(reply.error!!.second!!.contains("/no/such.png"))
    }
}

/*
 * Tests the Alipay plugin's replies on the zhifubao channel and AuthResult's parsing. One test
 * runs the real pay path through to its failure. The success path is reached by sending a message
 * straight to the plugin's private handler, and AuthResult is fed raw maps directly.
 */
package app.alipay.channel

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.torvadex.cloudwardrobe.DartSideExample
import com.torvadex.cloudwardrobe.DartSideExample.Companion.call
import com.torvadex.cloudwardrobe.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlipayPluginTest {
    private fun pay() = call(Robolectric.buildActivity(MainActivity::class.java).setup().get(),
        "zhifubao", "zhifubao_pay", mapOf("orderInfo" to "app_id=1&biz_content=%7B%7D&sign=x"), 30)

    /** The real SDK, with no Alipay app and no network here, answers a status other than 9000. */
    @Test
    fun unpaidOrderAnswersFalse() {
        assertEquals(false, pay().value)
    }

    /** Robolectric can't instrument PayTask, so the test posts the SDK's 9000 answer to the plugin's own handler. */
    @Test
    fun status9000AnswersTrue() {
        val reply = DartSideExample.Reply()
        val handler = AlipayPlugin::class.java.getDeclaredField("handler").apply { isAccessible = true }
            .get(AlipayPlugin(Robolectric.buildActivity(MainActivity::class.java).setup().get())) as Handler
        // The message carries what = 1, the SDK's result map under ZhiFuBaoResult and the reply to
        // answer under MethodChannelResult.
        handler.sendMessage(Message.obtain(handler, 1, hashMapOf(
            "ZhiFuBaoResult" to mapOf("resultStatus" to "9000", "result" to "{}", "memo" to ""),
            "MethodChannelResult" to reply
        )))
        // Running the main looper delivers the message; without this step reply.value would still
        // be null at the assert.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, reply.value)
    }

    @Test
    fun authResultCodeComesFromTheResultString() {
        // The result string is split on &, and only the part whose key is result_code counts.
        // substringAfter cuts at the first =, so a value such as auth_code's a=b would keep its
        // own =. With removeBrackets, "200" loses its quotes to give 200; without it, they stay. A
        // result with no result_code part gives null.
        val raw = mapOf("resultStatus" to "9000", "result" to "success=\"true\"&result_code=\"200\"&auth_code=\"a=b\"")
        assertEquals("9000", AuthResult(raw, true).resultStatus)
        assertEquals("200", AuthResult(raw, true).resultCode)
        assertEquals("\"200\"", AuthResult(raw, false).resultCode)
        assertEquals(null, AuthResult(mapOf("result" to "success=true"), true).resultCode)
    }
}

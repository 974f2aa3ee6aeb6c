/*
 * Runs the whole WeChat login: the Dart call on the weixin channel, WeChat's reply delivered to
 * WXEntryActivity, then NetHelper's two requests, token and then user info, served by
 * MockWebServer. The server hands out its queued bodies in order, so each test queues them before
 * it calls login. The tests cover a success, error bodies, a cancel, a foreign state, a replayed
 * reply and a refused connection.
 */
package com.torvadex.cloudwardrobe.wxapi

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.torvadex.cloudwardrobe.DartSideExample
import com.torvadex.cloudwardrobe.DartSideExample.Companion.call
import com.torvadex.cloudwardrobe.MainActivity
import com.torvadex.cloudwardrobe.net.NetHelper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeChatLoginTest {
    private val server = MockWebServer()
    /**
     * Kept from the last login so that repeatedStateReachesNoServer can send the same reply again.
     */
    private lateinit var resp: SendAuth.Resp

    /** WeChat's web API: the token reply, then the user info. */
    private fun serveUser() {
        server.enqueue(MockResponse().setBody("""{"access_token":"t1","openid":"o1"}"""))
        server.enqueue(MockResponse().setBody("""{"openid":"o1","nickname":"Ann","sex":2,"province":"Zhejiang",
            |"city":"Hangzhou","country":"CN","headimgurl":"http://img/1","unionid":"u1"}""".trimMargin()))
    }

    @Before
    fun setUp() {
        server.start()
        // NetHelper's base URL points at the mock server, and trimEnd drops the trailing slash
        // that server.url("") ends with.
        NetHelper.wxApiBase = server.url("").toString().trimEnd('/')
        WeChatApp.install()
    }

    @After
    fun tearDown() = server.shutdown()

    /** The Dart side's call, then WeChat's reply with [state] (the request's own when null). */
    private fun login(method: String, state: String? = null, errCode: Int = BaseResp.ErrCode.ERR_OK): DartSideExample.Reply {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val reply = call(activity, "weixin", method, seconds = 0)
        // The request is read from what the SDK sent, so its state and transaction are the ones
        // the app chose.
        val req = SendAuth.Req(WeChatApp.sentRequest())
        assertEquals(method, req.transaction)
        resp = SendAuth.Resp().apply {
            this.errCode = errCode
            transaction = req.transaction
            code = "c1"
            // With state null, the reply echoes the request's own state; any other value makes the
            // reply one to a different request.
            this.state = state ?: req.state
        }
        WeChatApp.reply(resp)
        return reply.await(10)
    }

    @Test
    fun loginAndBindAnswerTheUsersFields() {
        for (method in listOf("login", "bind")) {
            serveUser()
            val reply = login(method)
            assertTrue(reply.onMainThread)
            val map = reply.value as Map<*, *>
            assertEquals(true, map["success"])
            assertEquals("Ann", map["nickname"])
            assertEquals(2, map["sex"])
            assertEquals("u1", map["unionid"])
            // takeRequest returns requests in order: first the token call, then the user-info call
            // with t1 and o1 taken from the token body.
            assertTrue(server.takeRequest().path!!.startsWith("/sns/oauth2/access_token?"))
            assertEquals("/sns/userinfo?access_token=t1&openid=o1", server.takeRequest().path)
        }
    }

    @Test
    fun errorBodyOfTokenOrUserInfoAnswersEmptyData() {
        server.enqueue(MockResponse().setBody("""{"errcode":40029,"errmsg":"invalid code"}"""))
        server.enqueue(MockResponse().setBody("""{"access_token":"t1","openid":"o1"}"""))
        server.enqueue(MockResponse().setBody("""{"errcode":42001,"errmsg":"access_token expired"}"""))
        // Step 1 uses only the first body, because the token error stops it there; step 2 gets a
        // token and then meets the user-info error.
        for (step in 1..2) {
            val map = login("login").value as Map<*, *>
            assertEquals(false, map["success"])
            assertEquals(NetHelper.getDataEmpty, map["message"])
        }
    }

    @Test
    fun cancelledOrForeignReplyAnswersFailure() {
        // Both logins run while the list is built, one after the other, and neither should reach
        // the server.
        for (reply in listOf(login("login", errCode = BaseResp.ErrCode.ERR_USER_CANCEL), login("login", state = "other"))) {
            assertEquals(false, (reply.value as Map<*, *>)["success"])
        }
        assertEquals(0, server.requestCount)
    }

    @Test
    fun repeatedStateReachesNoServer() {
        serveUser()
        assertTrue(login("login").answered)
        assertEquals(2, server.requestCount)
        // WeChat's same reply again finds its state consumed.
        WeChatApp.reply(resp)
        // The sleep gives any request sent from a worker thread time to arrive before the count is
        // read.
        Thread.sleep(500)
        assertEquals(2, server.requestCount)
    }

    @Test
    fun refusedConnectionAnswersConnectFailure() {
        // With the server shut down, the token request cannot connect.
        server.shutdown()
        val map = login("login").value as Map<*, *>
        assertEquals(false, map["success"])
        assertEquals("连接服务器失败", map["message"])
    }
}

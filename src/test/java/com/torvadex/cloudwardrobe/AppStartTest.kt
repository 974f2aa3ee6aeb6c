/*
 * Checks that starting MainActivity runs App, initialises App.wxApi, and leaves a handler on each
 * channel the Dart side uses. With seconds = 0 only the immediate answer is checked, and the
 * calls' real replies are not awaited.
 */
package com.torvadex.cloudwardrobe

import com.torvadex.cloudwardrobe.DartSideExample.Companion.call
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsWithAppAndEveryChannelHasAHandler() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.application is App)
        // Reading an uninitialised lateinit property throws, so this line fails if App.onCreate
        // did not run.
        assertNotNull(App.wxApi)
        // A channel without a handler answers notImplemented at once.
        mapOf(
            "zhifubao" to "zhifubao_pay", "weixin" to "login", "weixin_share" to "shareText",
            "file_save" to "saveFile", "qq_login" to "login"
        ).forEach { (channel, method) ->
            assertFalse(channel, call(activity, channel, method, seconds = 0).notImplemented)
        }
    }
}

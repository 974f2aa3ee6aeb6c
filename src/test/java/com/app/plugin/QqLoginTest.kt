/*
 * Plays QQ's side of a login. It catches the activity that QQ's login is started with, returns a
 * result to it, and checks the Dart reply, first for a success and then for a cancel.
 */
package com.app.plugin

import android.app.Activity
import android.content.Intent
import com.torvadex.cloudwardrobe.DartSideExample.Companion.call
import com.torvadex.cloudwardrobe.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QqLoginTest {
    @Test
    fun loginAnswersQqsResponseOrTheCancel() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // seconds = 0 returns before QQ answers; ok.await below then waits for the reply.
        val ok = call(activity, "qq_login", "login", seconds = 0)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(11101, request.requestCode)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra("key_response", """{"openid":"q1","access_token":"t"}"""))
        assertEquals("""{"openid":"q1","access_token":"t"}""", ok.await(1).value)

        val cancelled = call(activity, "qq_login", "login", seconds = 0)
        // A cancel that carries no data intent still answers, with code cancel.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("cancel", cancelled.await(1).error!!.first)
    }
}

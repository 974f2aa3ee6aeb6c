package com.torvadex.cloudwardrobe

import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: plays the Dart side. It starts MainActivity, sends the one method call named by the
 * system properties channel, method and args (a JSON object), and prints the reply.
 * mvn -q test -Dtest=DartSideExample -Dchannel=zhifubao -Dmethod=zhifubao_pay -Dargs='{"orderInfo":"x"}'
 */
@RunWith(RobolectricTestRunner::class)
class DartSideExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val json = JSONObject(System.getProperty("args") ?: "{}")
        val args = json.keys().asSequence().associateWith { json.get(it) }
        println(call(activity, System.getProperty("channel")!!, System.getProperty("method")!!, args, 20))
    }

    /** What the Android side answered, as the Dart side sees it. */
    class Reply : MethodChannel.Result {
        @Volatile var answered = false
        var value: Any? = null
        var error: Pair<String, String?>? = null
        var notImplemented = false
        var onMainThread = false

        /** Runs the main looper until the reply comes, or [seconds] have passed. */
        fun await(seconds: Int): Reply {
            val end = System.currentTimeMillis() + seconds * 1000L
            do {
                shadowOf(Looper.getMainLooper()).idle()
                if (!answered) Thread.sleep(10)
            } while (!answered && System.currentTimeMillis() < end)
            return this
        }

        private fun answer(take: () -> Unit) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper()
            take()
            answered = true
        }

        override fun success(result: Any?) = answer { value = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = answer { error = errorCode to errorMessage }
        override fun notImplemented() = answer { notImplemented = true }

        override fun toString() = when {
            !answered -> "no reply"
            notImplemented -> "notImplemented"
            error != null -> "error ${error!!.first}: ${error!!.second}"
            else -> "success: $value"
        }
    }

    companion object {
        /** Sends one call through the engine's messenger, and awaits the reply for [seconds]. */
        fun call(activity: MainActivity, channel: String, method: String, args: Map<String, Any?> = emptyMap(), seconds: Int = 10): Reply {
            val reply = Reply()
            activity.flutterEngine.binaryMessenger.send(channel, MethodCall(method, args), reply)
            return reply.await(seconds)
        }
    }
}

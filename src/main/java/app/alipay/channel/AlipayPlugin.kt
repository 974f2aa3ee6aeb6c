/*
 * Bridges a Flutter method channel named "zhifubao" to the Alipay SDK's PayTask. A "zhifubao_pay"
 * call that carries an orderInfo string starts a background thread. That thread runs payV2, packs
 * the SDK's result map together with the pending MethodChannel.Result into a HashMap, and posts it
 * to a Handler. The Handler then answers Flutter with true for status "9000" and false otherwise.
 * The channel field is set only between onAttachedToEngine and onDetachedFromEngine, and the
 * activity is held only weakly.
 */
package app.alipay.channel

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference

class AlipayPlugin(activity: Activity?) : FlutterPlugin, MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null
    private val payMethod = "zhifubao_pay"
    /**
     * A weak reference, so the plugin does not keep the Activity alive; PayTask receives null if
     * the Activity has been collected.
     */
    private val activityRef = WeakReference(activity)
    /**
     * The Message.what tags that handleMessage uses to tell payment results from authorization
     * results.
     */
    private val payFlag = 1
    private val authFlag = 2


    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "zhifubao")
        channel!!.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Needs a prior onAttachedToEngine, because a detach while channel is null throws.
        channel!!.setMethodCallHandler(null)
        channel = null
    }

    /**
     * A missing orderInfo gets success(false) at once, and any other method name gets
     * notImplemented; the pay path replies later, from the handler.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == payMethod) {
            val orderInfo = call.argument<String>("orderInfo")
            if (orderInfo != null) {
                startPay(result, orderInfo)
            } else {
                result.success(false)
            }
        } else {
            result.notImplemented()
        }
    }

    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == payFlag) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    val resultObj = (msg.obj as HashMap<String, Any>)["ZhiFuBaoResult"] as Map<String, String>?
                    val payResult = PayResult(resultObj!!)
                    val resultStatus: String = payResult.resultStatus
                    // For example, status "9000" gives success(true), while any other value, or a
                    // null status, gives success(false).
                    if (TextUtils.equals(resultStatus, "9000")) {
                        val result = (msg.obj as HashMap<*, *>)["MethodChannelResult"] as MethodChannel.Result?
                        result!!.success(true)
                    } else {
                        val result = (msg.obj as HashMap<*, *>)["MethodChannelResult"] as MethodChannel.Result?
                        result!!.success(false)
                    }
                } catch (e: Exception) {
                    // If a cast or a null check above fails, the exception is only printed and
                    // Flutter gets no reply for that call.
                    e.printStackTrace()
                }
            } else if (msg.what == authFlag) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    val resultObj = (msg.obj as HashMap<String, Any>)["ZhiFuBaoResult"] as Map<String, String>?
                    val authResult = AuthResult(resultObj!!, true)
                    val resultStatus: String = authResult.resultStatus

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (TextUtils.equals(
                                authResult.resultCode,
                                "200"
                            )
                        ) {
                        } else { // 其他状态值则为授权失败
                        }
                    } else { // 其他状态值则为授权失败
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun startPay(result: MethodChannel.Result, orderInfo: String) {
        val payRunnable = Runnable {
            val alipay = PayTask(activityRef.get())
            // Runs on the new thread, so this blocking call stays off the thread that called
            // startPay.
            val resultMap: Map<String, String> = alipay.payV2(orderInfo, true)
            val values: HashMap<String, Any?> = HashMap()
            values["ZhiFuBaoResult"] = resultMap
            // The pending Result travels with the SDK map so that the handler can reply to the
            // call that started this payment.
            values["MethodChannelResult"] = result
            val msg = Message()
            msg.what = payFlag
            msg.obj = values
            handler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }
}

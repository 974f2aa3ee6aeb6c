/*
 * Turns a WeChat login code into a user profile through two chained asynchronous GET requests:
 * getWxToken trades the code for an access token and openid, then calls getWXInfo, which decodes
 * the profile into WxInfoBean with the shared Gson. Results reach the caller through
 * ResponseCallback on an OkHttp background thread, not the calling thread. success carries the
 * bean, fail means a reply lacked the expected keys, and error carries a transport, read or parse
 * message passed through errorMessageDeal. Both requests build their URLs from wxApiBase when they
 * are called, so changing it affects later calls only.
 */
package com.torvadex.cloudwardrobe.net

import android.util.Log

import com.google.gson.Gson
import com.torvadex.cloudwardrobe.bean.WxInfoBean

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

import java.io.IOException

object NetHelper {

    private val gson = Gson()
    const val TAG = "NetHelper"
    const val netError = "网络连接错误"
    /**
     * Sent through fail when a reply lacks the expected keys; errorMessageDeal leaves it unchanged
     * because it matches no pattern.
     */
    const val getDataEmpty = "获取数据为空"
    /** WeChat's web API; a run or test may point it elsewhere (system property wechat.api). */
    var wxApiBase: String = System.getProperty("wechat.api", "https://api.weixin.qq.com")
    /**
     * Null becomes "", and other text is matched case-sensitively, with the connect check first.
     * For example, "Failed to connect to host: timeout" gives the connect message, and "socket
     * closed" is returned as it is.
     */
    fun errorMessageDeal(errorMessage: String?): String {
        var error = errorMessage ?: ""
        if (error.isNotEmpty()) {
            error = when {
                error.contains("Failed to connect to") || error.contains("hostAddress") -> "连接服务器失败"
                error.contains("time out") || error.contains("timeout") || error.contains("Time out") || error.contains("Timeout") -> "服务连接超时，请重试"
                else -> error
            }
        }
        return error
    }
    /**
     * Second step of the login: success is reported only when the profile reply holds an openid.
     */
    fun getWXInfo(token:String,openid:String,responseCallback: ResponseCallback){
        Log.e("wxlogin","getWXInfo")
        val url = "$wxApiBase/sns/userinfo?access_token=${token}&openid=${openid}"
        // A new client is built on each call, so these requests share no client between them.
        val okHttpClient = OkHttpClient()
        //请求
        val request = Request.Builder()
                .url(url)
                .get()
                .build()
        //请求加入调度
        okHttpClient.newCall(request)
                .enqueue(object : Callback {

                    // A missing exception or message leads to error(""). Otherwise error gets the
                    // mapped message.
                    override fun onFailure(call: Call?, e: IOException?) {
                        responseCallback.error(e?.message?.let { errorMessageDeal(it) } ?: "")
                        Log.e("NetHelpr","${e}")


                    }

                    override fun onResponse(call: Call?, response: Response?) {
                        Log.e("wxlogin","onResponse")

                        try {
                            // A null response or body leads to error with a fixed message.
                            if (response != null&&response.body()!=null) {
                                // The whole body is read and decoded as UTF-8 whatever the HTTP
                                // status. Any read or parse exception goes to error, and a reply
                                // without openid, such as WeChat's error body, goes to fail.
                                val data = String((response.body()!!.bytes()),Charsets.UTF_8)
                                if (JSONObject(data).has("openid")) {
                                    responseCallback.success(parseJson(WxInfoBean::class.java, data))
                                } else {
                                    responseCallback.fail(errorMessageDeal(getDataEmpty))
                                }
                            } else {
                                responseCallback.error(errorMessageDeal("请求微信个人信息失败"))
                            }
                        } catch (e: Exception) {
                            responseCallback.error(errorMessageDeal("${e}"))
                        }
                    }
                })


    }
    /**
     * The caller hears nothing from this step on success: the same callback is passed on to
     * getWXInfo, which makes the final report.
     */
    fun getWxToken(code:String,responseCallback: ResponseCallback){
        Log.e("wxlogin","getWxToken")

        val url = "$wxApiBase/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=$code&grant_type=authorization_code"
        val okHttpClient = OkHttpClient()
        //请求
        val request = Request.Builder()
                .url(url)
                .get()
                .build()
        //请求加入调度
        okHttpClient.newCall(request)
                .enqueue(object : Callback {

                    override fun onFailure(call: Call?, e: IOException?) {
                        responseCallback.error(e?.message?.let { errorMessageDeal(it) } ?: "")
                        Log.e("NetHelpr","${e}")


                    }

                    override fun onResponse(call: Call?, response: Response?) {
                        Log.e("wxlogin","onResponse")

                        try {
                            if (response != null&&response.body()!=null) {
                                val data = String((response.body()!!.bytes()),Charsets.UTF_8)
                                // A body that is not a JSON object throws here and goes to error
                                // through the catch.
                                val jsonObject = JSONObject(data)
                                // Both keys are needed. A reply missing either one, such as an
                                // error object, goes to fail.
                                if(jsonObject.has("access_token")&&jsonObject.has("openid")){
                                    val token: String = jsonObject.getString("access_token")
                                    val openid: String = jsonObject.getString("openid")
                                    // This only enqueues the profile request and returns. Its
                                    // outcome reaches the caller later from getWXInfo's own
                                    // callbacks.
                                    getWXInfo(token,openid,responseCallback)


                                }
                                else{
                                    responseCallback.fail(errorMessageDeal(getDataEmpty))
                                }


                            } else {
                                responseCallback.error(errorMessageDeal("请求微信Token失败"))
                            }
                        } catch (e: Exception) {
                            responseCallback.error(errorMessageDeal("${e}"))
                        }
                    }
                })

    }

    /**
     * Gives data, error and empty-result hooks for JSON replies.
     */
    interface MyResponseValue {
        fun data(data: JSONObject)

        fun error(msg: String?)

        fun dataIsEmpty()
    }


    /**
     * Delegates to the single Gson instance shared by all calls. A malformed json string throws,
     * and both callers catch that and report it as error.
     */
    fun <T> parseJson(o: Class<T>, json: String): T {
        return gson.fromJson(json,o)
    }




    /**
     * The methods are generic and vararg, so implementations receive arrays. In this file, success
     * gets one WxInfoBean, and fail and error get one String each.
     */
    interface ResponseCallback {
        fun <T> success(vararg data: T)

        fun <T> fail(vararg data: T)

        fun <T> error(vararg data: T)
    }


    /**
     * Gives data and error methods with generic varargs, but without ResponseCallback's separate
     * fail case.
     */
    interface ResultCallbackTwo {

        fun <T> data(vararg t: T)

        fun <T> error(vararg t: T)
    }


    /**
     * Same two outcomes as ResultCallbackTwo, but with non-null Any varargs instead of a type
     * parameter.
     */
    interface ResultCallback {

        fun data(vararg t: Any)

        fun error(vararg t: Any)
    }
}

/*
 * Holds a user profile that Gson fills by matching these property names to JSON keys.
 */
package com.torvadex.cloudwardrobe.bean

data class WxInfoBean(
        var openid: String,
        var nickname: String,
        var sex: Int,
        var province: String,
        var city: String,
        var country: String,
        var headimgurl: String,
        var unionid: String
)

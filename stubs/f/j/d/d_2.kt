// Stand-in for the QQ SDK's entry point (the SDK is not served), under the obfuscated names that
// the app's code uses: it starts the QQ app's login for request 11101 and reads what QQ returns.
package f.j.d

import android.app.Activity
import android.content.Intent

object d_2 {
    const val REQUEST_LOGIN = 11101
    const val KEY_RESPONSE = "key_response"
    const val KEY_ERROR = "key_error"

    fun login(activity: Activity) =
        activity.startActivityForResult(Intent("com.tencent.qq.action.LOGIN").setPackage("com.tencent.mobileqq"), REQUEST_LOGIN)

    fun l(requestCode: Int, resultCode: Int, data: Intent?, listener: c): Boolean {
        if (requestCode != REQUEST_LOGIN) return false
        val response = data?.getStringExtra(KEY_RESPONSE)
        when {
            resultCode == Activity.RESULT_OK && response != null -> listener.onComplete(response)
            resultCode == Activity.RESULT_CANCELED -> listener.onCancel()
            else -> listener.onError(data?.getStringExtra(KEY_ERROR))
        }
        return true
    }
}

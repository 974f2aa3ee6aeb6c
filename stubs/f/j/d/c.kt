// Stand-in for the QQ SDK's login listener (the SDK is not served), under the obfuscated name
// that the app's code uses. A login ends in exactly one of these calls.
package f.j.d

interface c {
    fun onComplete(response: String)
    fun onError(message: String?)
    fun onCancel()
}

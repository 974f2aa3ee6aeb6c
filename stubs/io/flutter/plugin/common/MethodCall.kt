// Stand-in for Flutter's MethodCall (the real engine is not served): a method name and its
// arguments, a map from argument names to values.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<String, Any?>?)?.get(key) as T?
}

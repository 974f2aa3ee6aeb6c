// Stand-in for the Flutter engine (not served): it holds the messenger that the Dart side's calls
// arrive on, and attaches each plugin added through getPlugins() to it.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    val binaryMessenger = BinaryMessenger()
    private val plugins = PluginRegistry(FlutterPlugin.FlutterPluginBinding(context.applicationContext, binaryMessenger))

    fun getPlugins(): PluginRegistry = plugins

    class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {
        fun add(plugin: FlutterPlugin) = plugin.onAttachedToEngine(binding)
    }
}

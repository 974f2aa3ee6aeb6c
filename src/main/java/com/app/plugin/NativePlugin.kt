package com.app.plugin

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin

/** Registered by MainActivity; it carries no channel of its own yet. */
class NativePlugin(activity: Activity?) : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
}

/*
 * Hosts the Flutter UI, attaches the app's native plugins to its engine, and passes activity
 * results with request code 11101 to whichever listener ActivityResultPlugin currently holds.
 */
package com.torvadex.cloudwardrobe

import android.content.Intent

import app.filesave.FileSavePlugin
import com.app.plugin.ActivityResultPlugin
import com.app.plugin.BridgePlugin
import com.app.plugin.ChannelPlugin
import com.app.plugin.NativePlugin
import com.app.plugin.WechatShare
import app.alipay.channel.AlipayPlugin

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterActivity() {
  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    // Generated plugins are registered first, and the manual adds below attach more plugins, most
    // of them given this activity.
    GeneratedPluginRegistrant.registerWith(flutterEngine);
    flutterEngine.getPlugins().add(AlipayPlugin(this))
    flutterEngine.getPlugins().add(BridgePlugin(this))
    flutterEngine.getPlugins().add(FileSavePlugin())
    flutterEngine.getPlugins().add(ChannelPlugin(this))
    flutterEngine.getPlugins().add(NativePlugin(this))
    flutterEngine.getPlugins().add(WechatShare(this))

    // onActivityResult reads this plugin's ListenerHolder.
    flutterEngine.getPlugins().add(ActivityResultPlugin(this))
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // The superclass runs first, so the Flutter embedding still sees every result, including code
    // 11101.
    super.onActivityResult(requestCode, resultCode, data)
    // Results of request 11101 go to the listener held by ActivityResultPlugin
    if (requestCode == 11101) {
      val listener : f.j.d.c? = ActivityResultPlugin.ListenerHolder.currentListener()
      // With no listener held, a 11101 result gets only the superclass handling.
      if (listener != null) {
        f.j.d.d_2.l(
                requestCode,
                resultCode,
                data,
                listener
        )
      }
    }
  }

}

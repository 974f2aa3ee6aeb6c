// Stand-in for the file that the Flutter tool writes from the Dart side's pub plugins. None are
// here, so it registers none.
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    fun registerWith(flutterEngine: FlutterEngine) {}
}

/*
 * Answers saveFile calls on the file_save channel: onMethodCall reads filePath and name, saveFile
 * copies the file into the public Pictures folder, and the FileSaveResult it builds goes back as a
 * map. Attaching stores the application context and registers the handler, and detaching clears
 * both.
 */
package app.filesave

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

/** Copies a file into the public Pictures folder and has the media scanner index the copy. */
class FileSavePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null
    private var context: Context? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, "file_save")
        channel!!.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel!!.setMethodCallHandler(null)
        channel = null
        context = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "saveFile") return result.notImplemented()
        // An absent filePath becomes the empty path, which makes the copy throw, so the answer is
        // an error result rather than an exception.
        result.success(saveFile(call.argument<String>("filePath") ?: "", call.argument<String>("name")).toMap())
    }

    /** The copy takes the given name, or the source's own when none is given. */
    private fun saveFile(filePath: String, name: String?): FileSaveResult = try {
        val source = File(filePath)
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // overwrite = true replaces a file of the same name already in Pictures, and copyTo
        // creates the folder if it is missing.
        val copy = source.copyTo(File(pictures, name ?: source.name), overwrite = true)
        MediaScannerConnection.scanFile(context, arrayOf(copy.absolutePath), null, null)
        FileSaveResult(true, copy.absolutePath, null)
    } catch (e: Exception) {
        FileSaveResult(false, null, e.message)
    }
}

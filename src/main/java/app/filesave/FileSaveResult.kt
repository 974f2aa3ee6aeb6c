/*
 * Holds the outcome of a file save and turns it into a HashMap with the keys isSuccess, filePath
 * and errorMessage.
 */
package app.filesave

import java.util.HashMap

class FileSaveResult internal constructor(
    var success: Boolean,
    var filePath: String?,
    var errorMessage: String?
) {
    fun toMap(): HashMap<String, Any?> {
        val result: HashMap<String, Any?> = HashMap()
        result["isSuccess"] = success
        result["filePath"] = filePath
        result["errorMessage"] = errorMessage
        return result
    }
}

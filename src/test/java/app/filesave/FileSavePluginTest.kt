/*
 * Drives the file_save channel through the activity's engine and checks the copy on disk, the
 * answered map and the media scanner's record.
 */
package app.filesave

import com.torvadex.cloudwardrobe.DartSideExample.Companion.call
import com.torvadex.cloudwardrobe.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileSavePluginTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The reply's value is the map built from FileSaveResult; these tests read its isSuccess,
     * filePath and errorMessage keys.
     */
    private fun save(args: Map<String, Any?>) = call(activity, "file_save", "saveFile", args).value as Map<*, *>

    @Test
    fun copiesIntoPicturesUnderTheGivenOrItsOwnName() {
        val source = File.createTempFile("look", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val named = save(mapOf("filePath" to source.path, "name" to "saved.jpg"))
        assertEquals(true, named["isSuccess"])
        val copy = File(named["filePath"] as String)
        assertEquals("saved.jpg", copy.name)
        assertEquals("Pictures", copy.parentFile!!.name)
        assertArrayEquals(byteArrayOf(1, 2, 3), copy.readBytes())
        // Robolectric's media scanner shadow records each path passed to scanFile, so this shows
        // the copy was handed to the scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.path))

        // With no name, the copy keeps the temp file's own name, which createTempFile made unique.
        val unnamed = save(mapOf("filePath" to source.path))
        assertEquals(source.name, File(unnamed["filePath"] as String).name)
    }

    @Test
    fun missingSourceAnswersItsError() {
        val result = save(mapOf("filePath" to "/no/such.jpg", "name" to "x.jpg"))
        assertEquals(false, result["isSuccess"])
        assertNull(result["filePath"])
        // The message is copyTo's exception message, which names the missing source.
        assertTrue((result["errorMessage"] as String).contains("/no/such.jpg"))
    }
}

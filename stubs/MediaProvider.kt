/*
 * Stand-in for Android's media provider (MediaStore, authority "media"), which Robolectric lacks.
 * It answers the Files table from the files really under the external storage folder: query gives
 * the columns asked for (_id, _data, title, size, date_added) and honours the one selection the app
 * uses, "_data = ?"; delete by id removes the row's file. The start and the tests register it with
 * Robolectric.setupContentProvider(MediaProvider::class.java, "media"); the app does not declare it.
 */
package stubs.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore.Files.FileColumns
import java.io.File

class MediaProvider : ContentProvider() {
    private val ids = HashMap<String, Long>()
    private var nextId = 1L

    override fun onCreate() = true

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor {
        val columns = projection
            ?: arrayOf(FileColumns._ID, FileColumns.DATA, FileColumns.TITLE, FileColumns.SIZE, FileColumns.DATE_ADDED)
        val cursor = MatrixCursor(columns)
        Environment.getExternalStorageDirectory().walkTopDown()
            .filter { it.isFile && (selection == null || it.absolutePath == selectionArgs!![0]) }
            .forEach { file ->
                val id = ids.getOrPut(file.absolutePath) { nextId++ }
                cursor.addRow(columns.map {
                    when (it) {
                        FileColumns._ID -> id
                        FileColumns.DATA -> file.absolutePath
                        FileColumns.TITLE -> file.nameWithoutExtension
                        FileColumns.SIZE -> file.length()
                        FileColumns.DATE_ADDED -> file.lastModified() / 1000
                        else -> null
                    }
                })
            }
        return cursor
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val id = ContentUris.parseId(uri)
        val path = ids.entries.firstOrNull { it.value == id }?.key ?: return 0
        ids.remove(path)
        return if (File(path).delete()) 1 else 0
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}

package xml.viewer.xml.file.reader.xml.editor.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

class MyxmlFileUtil {
    companion object {
        /**
         * Copies the picked document into the app's cache under its display name, so the caller
         * sees the real file name, and returns the copy.
         */
        fun from(context: Context, uri: Uri): File {
            var name: String? = null
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) name = it.getString(0)
            }
            val file = File(context.cacheDir, File(name ?: uri.lastPathSegment ?: "picked").name)
            context.contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            return file
        }
    }
}

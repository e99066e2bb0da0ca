/*
 * Groups file helpers used by the screens: reading a file's text, writing text as a PDF with
 * OpenPDF, sharing through a FileProvider URI, and formatting sizes and dates. It also keeps two
 * path lists, favourites and recent, in Paper's default book. Every list change reads the stored
 * list through readList, edits it in memory and writes the whole list back under the same key.
 * readList initialises Paper with the context before reading, which is why each list operation
 * takes a Context.
 */
package xml.viewer.xml.file.reader.xml.editor.utils

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.aurora.xmlviewer.R
import com.lowagie.text.Document
import com.lowagie.text.Paragraph
import com.lowagie.text.pdf.PdfWriter
import io.paperdb.Paper
import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object XmlUtils {
    /**
     * These are the Paper keys of the two lists; changing either string leaves lists already
     * stored under the old key unread.
     */
    private const val RECENT = "mrecent"
    private const val FAVOURITES = "mfavourites"

    /**
     * Both readers load the whole file into memory as UTF-8, the default charset of Kotlin's
     * readText.
     */
    fun getFileText(file: File): String = file.readText()

    fun getFileTextBuilder(file: File): StringBuilder = StringBuilder(file.readText())

    /** Writes [text] as a PDF at [dest]. */
    fun createPdf(text: String, dest: String) {
        val document = Document()
        // getInstance ties the writer to the document and to the output stream, so whatever is
        // added after open goes into the file at dest, and close finishes it.
        val writer = PdfWriter.getInstance(document, FileOutputStream(dest))
        document.open()
        // An empty file still gives a one-page PDF.
        writer.setPageEmpty(false)
        document.add(Paragraph(text))
        document.close()
    }

    fun getFavourite(context: Context): ArrayList<String> = readList(context, FAVOURITES)

    /**
     * Adds [path] to the favourites, or takes it out when it is one already, shows the star that
     * fits, and returns the new list.
     */
    fun addToFavourites(context: Context, path: String, imageView: ImageView): ArrayList<String> {
        val list = getFavourite(context)
        // remove returns true only when the path was present, so one call both tests membership
        // and takes the path out; otherwise it is appended at the end.
        if (list.remove(path)) {
            imageView.setImageResource(R.drawable.ic_favunfill)
        } else {
            list.add(path)
            imageView.setImageResource(R.drawable.ic_favfilled)
        }
        // The whole edited list replaces the stored one, and the same list is returned so the
        // caller can refresh without reading again.
        Paper.book().write(FAVOURITES, list)
        return list
    }

    fun deleteFavourite(context: Context, path: String) = removeFrom(context, FAVOURITES, path)

    /** Records an opened file in the recent list, newest first and only once. */
    fun addRecent(context: Context, path: String) {
        val list = readList(context, RECENT)
        // Removing before inserting at 0 moves a reopened path to the front without a duplicate,
        // e.g. [a, b] plus b gives [b, a]; the list is not trimmed here.
        list.remove(path)
        list.add(0, path)
        Paper.book().write(RECENT, list)
    }

    fun deleteRecent(context: Context, path: String) = removeFrom(context, RECENT, path)

    private fun removeFrom(context: Context, key: String, path: String) {
        val list = readList(context, key)
        list.remove(path)
        Paper.book().write(key, list)
    }

    private fun readList(context: Context, key: String): ArrayList<String> {
        Paper.init(context)
        // When the key has never been written, read returns the given empty list, so callers
        // always get an editable list; the !! only narrows the nullable return type.
        return Paper.book().read(key, ArrayList<String>())!!
    }

    fun shareFile(file: File, context: Context) {
        // The authority is the package name plus .provider, which has to match a FileProvider
        // declared for the app, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        val intent = Intent(Intent.ACTION_SEND)
        // Any extension other than pdf, compared ignoring case, is sent as text/xml.
        intent.type = if (file.extension.equals("pdf", true)) "application/pdf" else "text/xml"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // The read grant lets the receiving app open the content URI without needing storage
        // access of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "Share File"))
    }

    /** A readable size: "512 B", "1.5 KB", "2.0 MB". */
    fun formatFileSize(size: Long): String {
        // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale.
        val format = DecimalFormat("0.0", DecimalFormatSymbols(Locale.ENGLISH))
        // Thresholds are binary and checked from smallest up: 1023 gives "1023 B", 1536 gives 1536
        // / 1024 = 1.5, shown as "1.5 KB".
        return when {
            size < 1024 -> "$size B"
            size < 1024 * 1024 -> format.format(size / 1024.0) + " KB"
            size < 1024 * 1024 * 1024 -> format.format(size / (1024.0 * 1024)) + " MB"
            else -> format.format(size / (1024.0 * 1024 * 1024)) + " GB"
        }
    }

    /**
     * A new formatter is built on each call; it uses the default time zone and English month
     * abbreviations.
     */
    fun getFileDate(millis: Long): String =
        SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.ENGLISH).format(Date(millis))
}

/*
 * Tests XmlFileListActivity as reached from the home cards: which files each card lists, the row
 * texts, search filtering, deleting and sharing. Files are created with AppTest's external and
 * documents helpers, so their sizes and names are known. Where the list filters or loads away from
 * the main thread, each check waits through waitFor before reading the adapter.
 */
package xml.viewer.xml.file.reader.xml.editor

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.aurora.xmlviewer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ListTest : AppTest() {
    @Test
    fun xmlListShowsEveryXmlPathOfTheMediaStore() {
        // The XML card is expected to list files ending in .xml in any letter case, in subfolders
        // too, and to skip c.txt.
        val a = external("a.xml"); external("b.XML"); external("c.txt"); external("dir/d.xml")
        val list = list { it.binding.idmain.excelviewer }
        // The row date is the file's last-modified time cut to whole seconds, e.g. 1234567 ms
        // becomes 1234000, as stored by a seconds-based media store column.
        assertEquals(a.lastModified() / 1000 * 1000, list.adapter.arrayList.first { it.path == a.path }.date)
        assertEquals(app.getString(R.string.xml_view), list.binding.toolbartext.text.toString())
        assertEquals(listOf("a.xml", "b.XML", "d.xml"), names(list).sorted())
        // The default content <a>a.xml</a> is 12 bytes, below 1024, so it is shown as "12 B".
        assertEquals("12 B", row(list, "a.xml").findViewById<TextView>(R.id.fileSize).text.toString())
        assertEquals(View.GONE, list.binding.noFile.visibility)
    }

    @Test
    fun convertedListShowsEveryFileOfTheDocumentsFolder() {
        // The saved-files card lists files of any extension in the documents folder.
        documents("one.pdf"); documents("two.xml")
        val list = list { it.binding.idmain.savedfile }
        assertEquals(listOf("one.pdf", "two.xml"), names(list).sorted())
    }

    @Test
    fun searchFiltersByNameIgnoringCaseAndSpacesAndCancelRestores() {
        external("Alpha.xml"); external("beta.xml"); external("alphabet.xml")
        val list = list { it.binding.idmain.excelviewer }
        list.binding.actionSearch.performClick()
        assertEquals(View.VISIBLE, list.binding.search.visibility)
        // Upper case and leading or trailing spaces are ignored: "  ALPHA " matches Alpha.xml and
        // alphabet.xml but not beta.xml.
        list.binding.searchbar.setText("  ALPHA ")
        waitFor { list.adapter.itemCount == 2 }
        assertEquals(listOf("Alpha.xml", "alphabet.xml"), names(list).sorted())
        // An empty query shows all three rows again.
        list.binding.searchbar.setText("")
        waitFor { list.adapter.itemCount == 3 }
        list.binding.searchbar.setText("Beta")
        waitFor { list.adapter.itemCount == 1 }
        // Cancel is expected to restore all rows, show the toolbar again and clear the query.
        list.binding.cancel.performClick()
        waitFor { list.adapter.itemCount == 3 }
        assertEquals(View.VISIBLE, list.binding.toolbar1.visibility)
        assertEquals("", list.binding.searchbar.text.toString())
    }

    @Test
    fun deleteRemovesTheFileItsMediaRowAndTheRowThenShowsNoFile() {
        val file = external("gone.xml"); external("kept.xml")
        val list = list { it.binding.idmain.excelviewer }
        // The list is filtered to one row first, so the deletion must also reach the unfiltered
        // data that cancel restores.
        list.binding.searchbar.setText("gone")
        waitFor { list.adapter.itemCount == 1 }
        rowMenu(list, "gone.xml", R.id.mdelete)
        yes()
        assertFalse(file.exists())
        // The media store no longer has a row whose _data column holds the deleted path.
        app.contentResolver.query(
            MediaStore.Files.getContentUri("external"), null, "_data = ?", arrayOf(file.absolutePath), null
        )!!.use { assertEquals(0, it.count) }
        // ending the search brings back the other rows but not the deleted one
        list.binding.cancel.performClick()
        waitFor { list.adapter.itemCount > 0 }
        assertEquals(listOf("kept.xml"), names(list))
        assertEquals(View.GONE, list.binding.noFile.visibility)
        // Deleting the last row empties the adapter and shows the no-file text.
        rowMenu(list, "kept.xml", R.id.mdelete)
        yes()
        assertEquals(0, list.adapter.itemCount)
        assertEquals(View.VISIBLE, list.binding.noFile.visibility)
    }

    @Test
    fun shareSendsTheFileThroughAChooser() {
        val file = documents("shared.xml")
        val list = list { it.binding.idmain.savedfile }
        rowMenu(list, "shared.xml", R.id.mshare)
        val chooser = started(list)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.aurora.xmlviewer.provider", uri.authority)
        // The chooser's inner intent must carry the read grant so the receiver can open the URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading through the content URI returns the file's text, which shows the provider maps
        // the URI back to the documents file.
        assertEquals(file.readText(), app.contentResolver.openInputStream(uri)!!.reader().use { it.readText() })
    }
}

/*
 * Tests opening, converting and editing files. A document picked from the home screen goes into
 * XmlViewActivity, and list rows open in that viewer or, for PDFs, in PdfViewerActivity. XML text
 * is converted to a PDF under a chosen name, and edited text is saved from EditActivity. PDFs are
 * checked by reading page 1's text back with OpenPDF and by the PDF viewer's shown text. Name
 * dialogs are reached through latestDialog and nameField.
 */
package xml.viewer.xml.file.reader.xml.editor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import com.aurora.xmlviewer.R
import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import com.rajat.pdfviewer.PdfViewerActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import xml.viewer.xml.file.reader.xml.editor.utils.XmlUtils

class ViewerTest : AppTest() {
    /** Opens the picker from the home screen's card and answers it with [data]. */
    private fun pick(data: Intent?): XmlViewActivity {
        // The viewer starts the picker at once, through a chooser wrapping ACTION_GET_CONTENT; a
        // null data answers it as cancelled, anything else as RESULT_OK with that intent.
        val main = home()
        main.binding.idmain.manage.performClick()
        val viewer = follow(main, XmlViewActivity::class.java)
        val chooser = shadowOf(viewer).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        shadowOf(viewer).receiveResult(chooser, if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
        return viewer
    }

    /**
     * The picked content is written into the app's files folder, and a file URI to it is returned,
     * so the viewer has a real document to copy.
     */
    private fun picked(name: String) =
        Intent().setData(Uri.fromFile(File(app.filesDir, name).apply { writeText("<note>hi</note>") }))

    private fun pdfText(file: File): String {
        val reader = PdfReader(file.path)
        // Page numbers start at 1; the reader is closed after the text is taken, through also.
        return PdfTextExtractor(reader).getTextFromPage(1).also { reader.close() }
    }

    /** Checks that [from] opened the PDF viewer on [pdf] and that it shows the PDF. */
    private fun viewerOpened(from: Activity, pdf: File) {
        val viewer = follow(from, PdfViewerActivity::class.java)
        assertEquals(pdf.path, viewer.intent.getStringExtra(PdfViewerActivity.PATH))
        // The PDF viewer is expected to show one TextView with the file name and its page count,
        // here one page.
        assertEquals("${pdf.name}\nPages: 1", (viewer.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun pickedXmlIsCopiedAndShown() {
        val viewer = pick(picked("notes.xml"))
        assertEquals("notes.xml", viewer.binding.toolbartext.text.toString())
        // The picked file is copied into the cache under its own name and loaded from there, so
        // the URL points at the cache copy.
        assertEquals("file:///" + File(app.cacheDir, "notes.xml").absolutePath, shadowOf(viewer.binding.webview).lastLoadedUrl)
        assertEquals("<note>hi</note>", File(app.cacheDir, "notes.xml").readText())
    }

    @Test
    fun otherPickedFilesAreRefusedAndACancelledPickCloses() {
        // A name not ending in .xml is refused with a toast and the viewer finishes; a cancelled
        // pick finishes it as well.
        val refused = pick(picked("notes.txt"))
        assertEquals("File Not Supported", ShadowToast.getTextOfLatestToast())
        assertTrue(refused.isFinishing)
        assertTrue(pick(null).isFinishing)
    }

    @Test
    fun rowsOpenXmlInTheViewerAndPdfInThePdfViewer() {
        val xml = documents("open.xml"); val pdf = documents("open.pdf")
        // createPdf writes a real PDF over the placeholder text that documents put into open.pdf.
        XmlUtils.createPdf("pdf text", pdf.path)
        val list = list { it.binding.idmain.savedfile }
        row(list, "open.xml").performClick()
        val viewer = follow(list, XmlViewActivity::class.java)
        assertEquals("open.xml", viewer.binding.toolbartext.text.toString())
        // A row's XML file is loaded from its own path, with no copy in between.
        assertEquals("file:///" + xml.absolutePath, shadowOf(viewer.binding.webview).lastLoadedUrl)
        row(list, "open.pdf").performClick()
        viewerOpened(list, pdf)
    }

    @Test
    fun viewerConvertsTheXmlTextToANamedPdfAndOpensIt() {
        val xml = external("convert.xml", "<doc>converted text</doc>")
        val list = list { it.binding.idmain.excelviewer }
        row(list, "convert.xml").performClick()
        val viewer = follow(list, XmlViewActivity::class.java)
        viewer.binding.Pdfviewbtn.performClick()
        // The suggested name begins with PDF_.
        val name = nameField()
        assertTrue(name.text.startsWith("PDF_"))
        // " mine " is expected to be trimmed and given .pdf, giving mine.pdf in the documents
        // folder.
        name.setText(" mine ")
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val pdf = File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "mine.pdf")
        // Conversion finishes away from the main thread, so the test waits until the PDF viewer
        // intent has been started.
        waitFor { shadowOf(viewer).peekNextStartedActivity() != null }
        // The PDF holds the raw XML text, tags included.
        assertEquals("<doc>converted text</doc>", pdfText(pdf))
        viewerOpened(viewer, pdf)
        // The viewer finishes after opening the PDF, and the source XML file stays on disk.
        assertTrue(viewer.isFinishing)
        assertTrue(xml.exists())
    }

    @Test
    fun editShowsTheTextAndSavesItUnderTheNamePlusTheExtensionAndBackAsks() {
        external("edit.xml", "<e>old</e>")
        val list = list { it.binding.idmain.excelviewer }
        rowMenu(list, "edit.xml", R.id.mEdit)
        val editor = follow(list, EditActivity::class.java)
        assertEquals("edit.xml", editor.binding.toolbartext.text.toString())
        // The editor's text arrives after a delay, so the test waits for it before typing.
        waitFor { editor.binding.bigtext.text.toString() == "<e>old</e>" }
        editor.binding.bigtext.setText("<e>new</e>")
        editor.binding.Pdfviewbtn.performClick()
        // The save field takes the name alone; the source's extension .xml is added, giving
        // copy.xml in the documents folder.
        latestDialog().findViewById<EditText>(R.id.first).setText("copy")
        latestDialog().findViewById<CardView>(R.id.donee).performClick()
        assertEquals("<e>new</e>", File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "copy.xml").readText())
        assertTrue(editor.isFinishing)

        rowMenu(list, "edit.xml", R.id.mEdit)
        val other = follow(list, EditActivity::class.java)
        // Back on the editor asks first: it does not finish until the dialog's positive button is
        // pressed.
        other.onBackPressed()
        assertFalse(other.isFinishing)
        yes()
        assertTrue(other.isFinishing)
    }

    @Test
    fun nameDialogsRefuseATakenPdfNameAndAnEmptySaveName() {
        documents("taken.pdf"); external("row.xml", "<r>row text</r>")
        val list = list { it.binding.idmain.excelviewer }
        rowMenu(list, "row.xml", R.id.convert)
        // Cancelling the convert dialog leaves no dialog showing.
        latestDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        rowMenu(list, "row.xml", R.id.convert)
        val dialog = latestDialog() as AlertDialog
        // taken.pdf already exists in the documents folder, so that name is refused with a toast
        // and the dialog stays open.
        nameField().setText("taken")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("File name already exist, Please choose different name", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        nameField().setText("fresh")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(dialog.isShowing)
        waitFor { shadowOf(list).peekNextStartedActivity() != null }
        val pdf = File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "fresh.pdf")
        assertEquals("<r>row text</r>", pdfText(pdf))
        viewerOpened(list, pdf)
        // After a conversion started from a row, the list activity itself finishes.
        assertTrue(list.isFinishing)

        rowMenu(list, "row.xml", R.id.mEdit)
        val editor = follow(list, EditActivity::class.java)
        editor.binding.Pdfviewbtn.performClick()
        val save = latestDialog()
        // An empty name is refused with a toast and the save dialog stays open.
        save.findViewById<CardView>(R.id.donee).performClick()
        assertEquals("Please Enter the File Name", ShadowToast.getTextOfLatestToast())
        assertTrue(save.isShowing)
        // "no/such" names a subfolder that does not exist in the documents folder, so the save
        // fails with "not saved" and the editor stays open.
        save.findViewById<EditText>(R.id.first).setText("no/such")
        save.findViewById<CardView>(R.id.donee).performClick()
        assertEquals("not saved", ShadowToast.getTextOfLatestToast())
        assertTrue(save.isShowing)
        assertFalse(editor.isFinishing)
    }

    /** The name field of the latest dialog. */
    private fun nameField(): EditText {
        // A breadth-first walk of the dialog's view tree returns the first EditText it meets, so
        // the field is found without knowing its id.
        val views = arrayListOf<View>(latestDialog().window!!.decorView)
        while (views.isNotEmpty()) {
            val v = views.removeAt(0)
            if (v is EditText) return v
            if (v is ViewGroup) (0 until v.childCount).forEach { views.add(v.getChildAt(it)) }
        }
        // This is reached only when the latest dialog contains no EditText.
        throw AssertionError("no EditText")
    }
}

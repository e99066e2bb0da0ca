/*
 * Stand-in for the PDF viewer library's PdfViewerActivity: the form of launchPdfFromPath that the
 * app calls is served by no registry reachable here. It shows the PDF's title and its page count,
 * read with OpenPDF; it renders no pages.
 */
package com.rajat.pdfviewer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lowagie.text.pdf.PdfReader

class PdfViewerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val reader = PdfReader(intent.getStringExtra(PATH))
        val pages = reader.numberOfPages
        reader.close()
        val view = TextView(this)
        view.setPadding(48, 48, 48, 48)
        view.text = "${intent.getStringExtra(TITLE)}\nPages: $pages"
        setContentView(view)
    }

    companion object {
        const val PATH = "path"
        const val TITLE = "title"

        fun launchPdfFromPath(
            context: Context,
            path: String,
            pdfTitle: String,
            directoryName: String,
            enableDownload: Boolean
        ): Intent = Intent(context, PdfViewerActivity::class.java)
            .putExtra(PATH, path)
            .putExtra(TITLE, pdfTitle)
    }
}

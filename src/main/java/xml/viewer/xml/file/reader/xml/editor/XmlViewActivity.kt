/*
 * Shows an XML file in a WebView and can turn its text into a PDF, which then opens in a PDF
 * viewer. onCreate picks the source: it either launches a system file picker and converts the
 * chosen URI to a File, or it takes a path from the intent. Both routes go through loadxml, which
 * reads the file text in the background into the shared `text` field, loads the file into the
 * WebView and wires the PDF button to askPdfName. askPdfName asks for a name and writes the PDF on
 * the same single-thread executor. It then returns to the main thread to dismiss the progress
 * dialog, start the viewer and finish.
 */
package xml.viewer.xml.file.reader.xml.editor

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.aurora.xmlviewer.R
import com.aurora.xmlviewer.databinding.ActivityViewBinding
import com.rajat.pdfviewer.PdfViewerActivity

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors

import xml.viewer.xml.file.reader.xml.editor.utils.MyxmlFileUtil
import xml.viewer.xml.file.reader.xml.editor.utils.XmlUtils

class XmlViewActivity : AppCompatActivity() {
    lateinit var binding: ActivityViewBinding
    /**
     * App-specific Documents directory, since File(dir, "") resolves to the directory itself; new
     * PDFs are written here.
     */
    lateinit var mPath: File
    /**
     * Set by the background read in loadxml and read by the PDF task in askPdfName.
     */
    var text: String? = null
    /**
     * Assigned by showPdfDialog and dismissed from the delayed main-thread callback after the PDF
     * is written.
     */
    lateinit var dialog: Dialog
    lateinit var path: String
    /**
     * A single thread runs tasks one at a time in submission order, so a PDF task queued after the
     * read task starts only once the read has finished.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mPath = File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "")

        // The "type" extra selects the mode: the browse value opens a picker, and any other value
        // is used directly as the file path.
        val stringExtra = intent.getStringExtra(getString(R.string.type))
        if (stringExtra == getString(R.string.browesfiles)) {
            val launcher =
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                    if (result.resultCode == RESULT_OK) {
                        if (result.data != null) {
                            val data = result.data
                            val uri = data!!.data
                            val file = MyxmlFileUtil.from(
                                this@XmlViewActivity,
                                uri!!
                            )
                            val path = file.absolutePath
                            // Lowercasing with Locale.ROOT lets "Notes.XML" pass without
                            // locale-specific case rules.
                            if (path.lowercase(Locale.ROOT)
                                    .endsWith(".xml")
                            ) {
                                loadxml(binding, file.absolutePath)

                            } else {
                                Toast.makeText(
                                    this@XmlViewActivity,
                                    "File Not Supported",
                                    Toast.LENGTH_SHORT
                                ).show()
                                finish()
                            }

                        }
                    } else {
                        // A cancelled or failed pick closes the activity, because there is nothing
                        // to show.
                        finish()
                        Log.d("TAG", "fail:")
                    }
                }
            // Any file type can be picked; non-XML choices are rejected in the result callback
            // above.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            launcher.launch(Intent.createChooser(intent, "Open File"))
        } else {
            loadxml(binding, stringExtra!!)
        }
    }

    fun loadxml(binding: ActivityViewBinding, path: String) {
        val file = File(path)
        binding.toolbartext.text = file.name
        // The file is read off the main thread; the WebView below loads the file itself, not this
        // text.
        executor.execute {
            text = XmlUtils.getFileText(file)
        }

        Log.d("TAG", "onCreate:" + text)
        if (file.exists()) {
            val webSettings = binding.webview.settings
            webSettings.allowFileAccess = true
            webSettings.allowContentAccess = true
            binding.webview.loadUrl("file:///" + file.absolutePath)
        }

        binding.Pdfviewbtn.setOnClickListener {
            askPdfName(this)

        }
    }

    fun askPdfName(context: Context) {
        // The pattern gives 14 digits (month, day, year, hours, minutes, seconds), so the default
        // name is "PDF_" followed by those digits.
        val timestamp = SimpleDateFormat("MMddyyyyHHmmss", Locale.ENGLISH).format(Date())
        var mFilename: String? = "PDF_$timestamp"
        val input = EditText(context)
        val alert = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setTitle(getString(R.string.remname))
            .setCancelable(true)
            .setView(input)
            .setPositiveButton(android.R.string.ok, null)
            .show()
        input.setText(mFilename)
        mFilename = input.text.toString()
        alert.getButton(DialogInterface.BUTTON_POSITIVE)
            .setOnClickListener {
                // Characters at or below a space, control characters included, are trimmed from
                // both ends, so "  ab " gives "ab" and an all-whitespace entry an empty name.
                mFilename = input.text.toString().trim { it <= ' ' }
                // For example, entering "report" gives <Documents dir>/report.pdf.
                val destPath = mPath.toString() + "/" + mFilename + ".pdf"
                val file = File(destPath)
                if (file.exists()) {
                    Toast.makeText(
                        context,
                        "File name already exist, Please choose different name",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    alert.dismiss()
                    // Shows a non-cancelable progress dialog before the background work starts, so
                    // `dialog` is set before the delayed callback uses it.
                    showPdfDialog(this)
                    executor.execute {
                        XmlUtils.createPdf(text!!, destPath)

                        // Posts back to the main thread, then waits a further 1000 ms before
                        // dismissing the dialog and opening the viewer.
                        handler.post {
                            Handler(Looper.getMainLooper()).postDelayed({
                                dialog.dismiss()
                                startActivity(
                                    PdfViewerActivity.launchPdfFromPath(
                                        context,
                                        destPath,
                                        file.name,
                                        "",
                                        false
                                    )
                                )
                                // Finishing here removes this screen, so Back from the viewer
                                // skips it.
                                finish()

                            }, 1000)
                        }
                    }
                }
            }
    }

    private fun showPdfDialog(context: Context) {
        dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.pdf_dialouge)
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        // Wraps the custom layout in a transparent 15-pixel inset; setLayout after show() then
        // stretches the window to the full width.
        val insetDrawable = InsetDrawable(colorDrawable, 15)
        dialog.window!!.setBackgroundDrawable(insetDrawable)
        dialog.show()
        val window: Window = dialog.window!!
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }
}

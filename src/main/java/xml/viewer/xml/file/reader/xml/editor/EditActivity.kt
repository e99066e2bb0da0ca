/*
 * Shows the text of one file in an editor and saves the edited text as a new file in the app's
 * documents folder. onCreate takes the path from the intent extra stored under the type key, reads
 * the file on a background thread and posts the text into bigtext on the main thread. The save
 * button opens a name dialog. That dialog passes bigtext's current text to savexml, which adds the
 * source file's extension to the typed name and closes the screen when the write succeeds. Leaving
 * the screen needs a confirmation first.
 */
package xml.viewer.xml.file.reader.xml.editor

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.aurora.xmlviewer.R
import com.aurora.xmlviewer.databinding.ActivityEditBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import xml.viewer.xml.file.reader.xml.editor.utils.XmlUtils

class EditActivity : AppCompatActivity() {
    lateinit var binding: ActivityEditBinding
    /**
     * A single worker thread runs the file read, so disk access stays off the main thread.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()

    /**
     * Runs posted blocks on the main thread, which is the only thread that may touch views.
     */
    private val handler = Handler(Looper.getMainLooper())
    lateinit var path:String
    lateinit var file:File


    /**
     * Stays empty when the file does not exist, so the editor then shows an empty text.
     */
    var filetext = StringBuilder()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding  = ActivityEditBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // With no extras the path is empty, which names no existing file, so the read below is
        // skipped.
        if (intent.extras == null) {
           path = ""
        } else {
            val b = intent.extras!!
            // The default argument gives an empty path when the key is missing.
            path = b.getString(getString(R.string.type),"")
        }
        file = File(path)
        binding.toolbartext.text = file.name
        binding.drawer.setOnClickListener {
            onBackPressed()
        }

        // Read the file off the main thread, then show its text on the main thread
        executor.execute {
            // filetext is assigned on the worker thread before the block that reads it is posted,
            // so the main thread sees the finished text.
            if (file.exists()){
                filetext = XmlUtils.getFileTextBuilder(file)
            }

            handler.post {
                binding.bigtext.setText(filetext.toString())
            }
        }


        // Passing false keeps this screen open when the name dialog is cancelled.
        binding.Pdfviewbtn.setOnClickListener {
            showSaveDialog(false,file)
        }

    }

    /**
     * Back closes the screen only after the user confirms; No just dismisses the dialog.
     */
    override fun onBackPressed() {
        MaterialAlertDialogBuilder(this)
            .setTitle("Alert")
            .setMessage("Do you want to go back?")
            .setNegativeButton(
                resources.getString(R.string.no)
            ) { dialogInterface: DialogInterface, _: Int -> dialogInterface.dismiss() }
            .setPositiveButton(
                resources.getString(R.string.yes)
            ) { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.dismiss()
                finish()
            }
            .show()
    }
    /**
     * finishOnCancel decides whether cancelling the name dialog also closes this screen; a
     * non-empty name that saves finishes it either way.
     */
    fun showSaveDialog(finishOnCancel:Boolean,file:File){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.name)
        // Clears the dialog window's default background so that only the layout's own drawing
        // shows.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val mcancel = dialog.findViewById<CardView>(R.id.mcancel)
        val mtitle = dialog.findViewById<TextView>(R.id.mtitle)
        val editname = dialog.findViewById<EditText>(R.id.first)
        val save = dialog.findViewById<CardView>(R.id.donee)
        mtitle.text = "Please Enter the File Name"
        editname.hint = "Please Enter here"
        mcancel.setOnClickListener {
            dialog.dismiss()
            if (finishOnCancel){
                finish()
            }
        }

        save.setOnClickListener {
            if (editname.text.toString().isNotEmpty()) {
               // For example, typing report for data.xml gives report.xml, and a source with no
               // extension gives report. with a trailing dot.
               val fileName =editname.text.toString() +".${file.extension}"
                // Saves the edited text from bigtext, not the original file. The screen closes
                // only on success; otherwise the dialog stays open.
                if (savexml(this,binding.bigtext.text.toString(),fileName))
                    finish()
            } else {
                // An empty name shows the dialog's title as a toast, asking again for a name.
                Toast.makeText(
                        this, mtitle.text.toString(), Toast.LENGTH_SHORT
                ).show()

            }

        }
        dialog.show()
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    }

    fun savexml(context:Context, text:String, filename:String): Boolean {


        // The empty child name keeps the app-specific Documents directory path itself.
        val path = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "").path

        // FileOutputStream truncates by default, so a file that already has this name is
        // overwritten.
        val file= File(path, filename)


        try {
            // Kotlin's toByteArray encodes the text as UTF-8. use closes the stream even when the
            // write fails.
            FileOutputStream(file).use { fos -> fos.write(text.toByteArray()) }
            Toast.makeText(context, "saved", Toast.LENGTH_SHORT).show()
            Log.e("ContentValues", "File Save : "+file.path)
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        Toast.makeText(context, "not saved", Toast.LENGTH_SHORT).show()
        return false


    }
}

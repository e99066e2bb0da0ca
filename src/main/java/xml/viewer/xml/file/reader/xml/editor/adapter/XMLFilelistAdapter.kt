/*
 * Shows XML and PDF files as list rows, each with a name, a size, a date, a favourite star and a
 * popup menu for delete, share, edit, view and convert to PDF. Rows are drawn from arrayList,
 * which the filter clears and refills in place, while allFiles stays the source that every search
 * reads. What delete does depends on type: favourites and recents lists drop only the stored entry
 * through XmlUtils, and other lists remove the file through MediaStore and from disk. Converting
 * shows a progress dialog and asks for a name, builds the PDF on a worker thread, then opens it on
 * the main thread and finishes the list activity.
 */
package xml.viewer.xml.file.reader.xml.editor.adapter

import android.app.Dialog
import android.content.Context
import android.content.ContentUris
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.PopupMenu
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.aurora.xmlviewer.R
import com.aurora.xmlviewer.databinding.AdapteritemBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rajat.pdfviewer.PdfViewerActivity

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import xml.viewer.xml.file.reader.xml.editor.EditActivity
import xml.viewer.xml.file.reader.xml.editor.XmlFileListActivity
import xml.viewer.xml.file.reader.xml.editor.XmlViewActivity
import xml.viewer.xml.file.reader.xml.editor.model.XmlFIleModel
import xml.viewer.xml.file.reader.xml.editor.utils.XmlUtils

/**
 * type selects the row and menu behaviour. It is compared with the literal "fav" and with the
 * favorites and recentFiles string resources. Deleting the last entry and finishing a conversion
 * both cast context to XmlFileListActivity.
 */
class XMLFilelistAdapter(// creating a variable for context and array list.
    var context: Context,
    var arrayList: ArrayList<XmlFIleModel>,
    var type: String
) : RecyclerView.Adapter<XMLFilelistAdapter.ViewHolder>(), Filterable {
    /**
     * The convert menu item sets this just before convertToPdf, and showPdfDialog later replaces
     * it. Reading it before either has run throws UninitializedPropertyAccessException.
     */
    lateinit var dialog: Dialog
    /**
     * A copy of the list as it was when the adapter was built, less the entries deleted since.
     * The filter always searches this copy, because publishResults clears and refills arrayList,
     * so clearing the search brings every remaining entry back.
     */
    val allFiles = ArrayList(arrayList)
    /**
     * Loaded once, when the adapter is built, as a list of absolute paths. onBindViewHolder
     * compares each row's file.absolutePath against it to pick the filled or empty star.
     */
    var favlist: ArrayList<String> = XmlUtils.getFavourite(context)

    // on below line we are inflating our layout file for our recycler view items.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToParent is false because the RecyclerView adds the row view itself.
        val binding = AdapteritemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return ViewHolder(binding)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // setting data to our views of recycler view.
        val file = File(arrayList[position].path)
        if (favlist.contains(file.absolutePath))
            holder.binding.favouriteFiles.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_favfilled
                )
            )
         else
            holder.binding.favouriteFiles.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_favunfill
                )
            )

        // Two separate checks hide the star: this one for the literal "fav", and the one further
        // down for the favorites string resource.
        if (type == "fav") {
            holder.binding.favouriteFiles.visibility = View.GONE
        }
        // The XML test ignores case and needs no dot. The PDF test is case sensitive and matches
        // ".pdf" anywhere in the name. A name that passes neither test gets no icon call here.
        if (file.name.lowercase(Locale.ROOT).endsWith("xml"))
            holder.binding.appicon.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_xml
                )
            )
        else if (file.name.contains(".pdf"))
            holder.binding.appicon.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_pdf
                )
            )
        // Tapping the star empties the current list, then replaces it with the list that
        // XmlUtils.addToFavourites returns; the star view is passed along with the path.
        holder.binding.favouriteFiles.setOnClickListener {
            favlist.clear()
            favlist =
                XmlUtils.addToFavourites(context, file.absolutePath, holder.binding.favouriteFiles)
        }
        if (type == context.getString(R.string.favorites)) {
            holder.binding.favouriteFiles.visibility = View.GONE
        }

        holder.binding.appName.text = file.name
        // The size comes from the model's stored filesize, but the date is read from disk.
        // File.lastModified returns 0 when the file no longer exists.
        holder.binding.fileSize.text = XmlUtils.formatFileSize(arrayList[position].filesize)

        holder.binding.date.text = XmlUtils.getFileDate(file.lastModified())

        // implementing click call on below line
        holder.binding.menu.setOnClickListener { view ->
            // on below line we are creating a variable for our popup menu and passing our context to it.
            val menu = PopupMenu(context.applicationContext, view)
            // Menu items are addressed by index. Items 1 and 2 are hidden when the path ends in
            // "pdf" in any case, with or without a dot, and item 3 is retitled in the favourites
            // list.
            menu.inflate(R.menu.item)
            val edit = menu.menu.getItem(1)
            edit.isVisible = !file.absolutePath.lowercase(Locale.ROOT).endsWith("pdf")
            val view = menu.menu.getItem(2)
            view.isVisible = !file.absolutePath.lowercase(Locale.ROOT).endsWith("pdf")

            if (type == context.getString(R.string.favorites)) {
                menu.menu.getItem(3).title = "Remove from Favourites"
            }

            // Every branch falls through to return false, so no click is reported as handled.
            menu.setOnMenuItemClickListener { item ->

                if (item.itemId == R.id.mdelete) {

                    // The confirmation is shown only while the file still exists on disk;
                    // otherwise choosing delete does nothing, even in the favourites or recents
                    // lists.
                    if (file.exists()) {
                        val builder =
                            MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        if (type == context.getString(R.string.favorites)) {
                            builder.setMessage("Do you want to remove this file from Favourites?")
                        } else if (type == context.getString(R.string.recentFiles)) {
                            builder.setMessage("Do you want to remove this file from Recent?")
                        } else
                            builder.setMessage(R.string.deletedis)

                        builder.setCancelable(true)
                        builder.setPositiveButton(R.string.yes) { _, _ ->
                            // The entry also leaves the search copy, so no later query brings it
                            // back.
                            allFiles.remove(arrayList[position])
                            // In the favourites list the path is toggled in favlist and removed
                            // from the stored favourites. Then the row at the captured position is
                            // removed and the whole list is redrawn.
                            if (type == context.getString(R.string.favorites)) {
                                if (favlist.contains(file.absolutePath)) {
                                    favlist.remove(file.absolutePath)
                                } else {
                                    favlist.add(file.absolutePath)
                                }
                                XmlUtils.deleteFavourite(context, file.absolutePath)
                                arrayList.removeAt(position)
                                notifyDataSetChanged()
                            } else if (type == context.getString(R.string.recentFiles)) {
                                // In the recents list only the stored recent entry is removed; the
                                // file itself stays on disk.
                                XmlUtils.deleteRecent(context, file.absolutePath)
                                arrayList.removeAt(position)
                                notifyDataSetChanged()
                            } else
                                deleteFile(position)

                            // Once the last entry is gone, and not just the last one a search
                            // shows, the no-file view is shown. The context must be an
                            // XmlFileListActivity or the cast throws.
                            if (allFiles.size == 0) {
                                (context as XmlFileListActivity).showNoFile()
                            }
                        }
                        builder.setNegativeButton(R.string.no) { dialog, _ -> dialog.cancel() }
                        builder.show()
                    }
                } else if (item.itemId == R.id.mshare) {
                    XmlUtils.shareFile(file, context)
                } else if (item.itemId == R.id.mEdit) {
                    // The edit screen receives the absolute path as an extra, keyed by the text of
                    // the type string resource.
                    context.startActivity(
                        Intent(
                            context,
                            EditActivity::class.java
                        ).putExtra(context.getString(R.string.type), file.absolutePath)
                    )
                }
                else if (item.itemId == R.id.view) {
                    // The file is recorded as recent before it opens. This PDF test needs the
                    // ".pdf" suffix with its dot, in any case.
                    XmlUtils.addRecent(context, file.absolutePath)
                    if (file.absolutePath.lowercase(Locale.ROOT).endsWith(".pdf"))
                        context.startActivity(
                            PdfViewerActivity.launchPdfFromPath(
                                context,
                                file.absolutePath,
                                file.name,
                                "", false
                            )
                        )
                    else
                        context.startActivity(
                            Intent(context, XmlViewActivity::class.java).putExtra(
                                context.getString(R.string.type),
                                file.absolutePath
                            )
                        )
                }
                else if (item.itemId == R.id.convert) {
                    // A new Dialog goes into the field and is also passed as the dialog argument.
                    // Both refer to the same object until showPdfDialog replaces the field.
                    dialog = Dialog(context)
                    convertToPdf(
                        context,
                        XmlUtils.getFileText(file), dialog
                    )
                }
                false
            }
            menu.show()
        }
        // Tapping the row itself does the same as the view menu item: it records the file as
        // recent, then opens it in the PDF viewer or in XmlViewActivity.
        holder.itemView.setOnClickListener {
            XmlUtils.addRecent(context, file.absolutePath)
            if (file.absolutePath.lowercase(Locale.ROOT).endsWith(".pdf"))
                context.startActivity(
                    PdfViewerActivity.launchPdfFromPath(
                        context,
                        file.absolutePath,
                        file.name,
                        "", false
                    )
                )
            else
                context.startActivity(
                    Intent(
                        context,
                        XmlViewActivity::class.java
                    ).putExtra(context.getString(R.string.type), file.absolutePath)
                )
        }
    }

    /**
     * The count follows arrayList, so while a search is active it is the number of matches, not
     * the size of allFiles.
     */
    override fun getItemCount(): Int {
        // this method returns
        // the size of recyclerview
        return arrayList.size
    }


    // View Holder Class to handle Recycler View.
    class ViewHolder
        (val binding: AdapteritemBinding) :
        RecyclerView.ViewHolder(binding.root)


    override fun getFilter(): Filter {
        return fileFilter
    }
    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread, so only publishResults touches arrayList.
     */
    val fileFilter: Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterList = arrayListOf<XmlFIleModel>()
            // An empty query returns every entry in allFiles, which undoes an earlier search.
            if (constraint == "" || constraint.isEmpty()) {
                filterList.addAll(allFiles)
            } else
            {
                // The query is lowercased and stripped of characters at or below a space. For
                // example, "  Data " becomes "data", which matches the fileName "MyData.xml" but
                // not its path.
                val filterpattern = constraint.toString().lowercase(Locale.ROOT).trim { it <= ' ' }
                for (item in allFiles) {
                    if (item.fileName.lowercase(Locale.ROOT).contains(filterpattern)){
                        filterList.add(item)
                    }
                }
            }
            val results = FilterResults()
            results.values = filterList
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // The list is changed in place, so any other holder of the same ArrayList sees the
            // filtered contents too.
            arrayList.clear()
            arrayList.addAll(results.values as ArrayList<XmlFIleModel>)
            notifyDataSetChanged()
        }

    }
    /**
     * Looks up the MediaStore row whose DATA column equals the absolute path. If one is found,
     * that row is deleted, then the file itself. Either way the file is removed from disk if it is
     * still there, and the list entry goes. The !! throws if the query returns null.
     */
    private fun deleteFile(position: Int) {
        val file = File(arrayList[position].path)
        val projection = arrayOf(MediaStore.MediaColumns._ID)
        val selection = MediaStore.MediaColumns.DATA + " = ?"
        val selectionArgs = arrayOf(file.absolutePath)
        val contentResolver = context.contentResolver
        val filesUri: Uri = MediaStore.Files.getContentUri("external")
        val cursor = context.contentResolver.query(filesUri, projection, selection, selectionArgs, null)!!
        if (cursor.moveToFirst()) {
            val id: Long = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
            val deleteUri = ContentUris.withAppendedId(filesUri, id)
            contentResolver.delete(deleteUri, null, null)
            if (file.exists()) {
                file.delete()
            }
            // remove(Object) drops the first element equal to the one at position, using the
            // model's equals.
            arrayList.remove(arrayList[position])
            notifyDataSetChanged()
        } else {
            if (file.exists()) {
                file.delete()
            }
            arrayList.remove(arrayList[position])
            notifyDataSetChanged()
        }
        // The cursor is closed only after both branches, so a throw from getColumnIndexOrThrow or
        // delete skips the close.
        cursor.close()
    }

    /**
     * requestWindowFeature has to come before setContentView, or Android throws. setLayout comes
     * after show so that the full width takes effect. The inset keeps a 15 px transparent margin
     * around the content.
     */
    fun showConvertingDialog(dialog: Dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.convertiondialouge)
        val back = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(back, 15)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    fun convertToPdf(context: Context, text: String, dialog: Dialog) {


        showConvertingDialog(dialog)
        // Each call makes its own single-thread executor, which is shut down once the PDF task is
        // queued.
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        // Month, day, year, then the 24-hour time. This is only the default name, and the user can
        // change it.
        val fileSuffix = SimpleDateFormat(
            "MMddyyyyHHmmss",
            Locale.ENGLISH
        ).format(Date())
        // Filled in only when OK is pressed. The worker task and the delayed open both read it
        // after that.
        var dest = ""
        var mFilename = "PDF_$fileSuffix"
        val editText = EditText(context)
        // Cancelling the name prompt also dismisses the progress dialog. OK is given a null
        // listener here and is wired up below, so the prompt stays open when the chosen name is
        // already taken.
        val nameDialog = AlertDialog
            .Builder(context, R.style.AlertDialogTheme)
            .setTitle(context.getString(R.string.remname))
            .setCancelable(true)
            .setOnCancelListener { dialog.dismiss() }
            .setView(editText)
            .setPositiveButton(android.R.string.ok, null)
            .show()
        editText.setText(mFilename)
        mFilename = editText.text.toString()
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            mFilename = editText.text.toString().trim { it <= ' ' }
            // The folder is the app-specific Documents directory. A name of "notes" gives
            // ".../Documents/notes.pdf".
            val externalFileFolder: File = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "")
            dest = externalFileFolder.toString() + "/" + mFilename + ".pdf"
            val pdfFile = File(dest)
            if (pdfFile.exists()) {
                Toast.makeText(
                    context,
                    "File name already exist, Please choose different name",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // After this, the field holds the new PDF dialog, while the dialog parameter still
                // holds the converting dialog. Both are dismissed before the viewer opens.
                nameDialog.dismiss()
                showPdfDialog(context)
                executor.execute {
                    // createPdf runs on the worker thread, so the main thread stays free while the
                    // file is written.
                    XmlUtils.createPdf(
                        text,
                        dest
                    )
                    // Posting to the main-looper handler returns to the UI thread, which the
                    // dialogs and startActivity need.
                    handler.post {
                        // Waits one second, then closes both dialogs, opens the new PDF and
                        // finishes the list activity. That cast also requires an
                        // XmlFileListActivity context.
                        Handler(Looper.getMainLooper()).postDelayed({
                            dialog.dismiss()
                            this@XMLFilelistAdapter.dialog.dismiss()
                            context.startActivity(
                                PdfViewerActivity.launchPdfFromPath(
                                    context,
                                    dest,
                                    pdfFile.name,
                                    "", false
                                )
                            )
                            (context as XmlFileListActivity).finish()
                        }, 1000)
                    }
                }
                // The thread ends once this one task is done.
                executor.shutdown()
            }
        }
    }

    /**
     * Replaces the dialog field with a new PDF progress dialog.
     */
    private fun showPdfDialog(context: Context) {
        // Only the field is replaced. The converting dialog passed to convertToPdf stays open
        // until the delayed step closes it.
        dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.pdf_dialouge)
        val back = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(back, 15)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }
}

/*
 * Builds a list of files picked by the intent's type extra: XML paths found by a MediaStore scan,
 * the contents of the app's documents folder, saved favourite paths, or recent paths stored with
 * Paper. onCreate wires the toolbar, search bar and floating button, then runs one loader on a
 * background executor that appends to xmlfilelist. A main-thread post then builds
 * XMLFilelistAdapter over that list and attaches the search watcher that filters through it. The
 * list must exist before the executor starts, since every loader appends to it.
 */
package xml.viewer.xml.file.reader.xml.editor

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aurora.xmlviewer.R
import com.aurora.xmlviewer.databinding.ActivityFilelisrBinding
import io.paperdb.Paper
import java.io.File
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import xml.viewer.xml.file.reader.xml.editor.adapter.XMLFilelistAdapter
import xml.viewer.xml.file.reader.xml.editor.model.XmlFIleModel
import xml.viewer.xml.file.reader.xml.editor.utils.XmlUtils

class XmlFileListActivity: AppCompatActivity() {
    /**
     * Loaders append to this list on the background thread, and the adapter is then built over it
     * on the main thread.
     */
    lateinit var xmlfilelist: ArrayList<XmlFIleModel>
    lateinit var binding: ActivityFilelisrBinding
    lateinit var adapter: XMLFilelistAdapter
    /**
     * Compared against string resources to pick a loader. If no resource matches, nothing is
     * loaded and the empty-list view is shown.
     */
    var type: String = ""
    /**
     * Holds the raw path list from the favourites or recent read, before paths whose files are
     * missing are dropped.
     */
    var allpathlist: List<String> = ArrayList()
    /**
     * One worker thread, so the chosen loader and the final post are queued in order, off the main
     * thread.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()
    private val handler = Handler(Looper.getMainLooper())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFilelisrBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        xmlfilelist = ArrayList()
        if (intent.extras != null) {
            // The "" default keeps type non-null when the extras lack this key.
            type = intent.extras!!.getString(getString(R.string.type), "")
        }
        binding.searchbar.setBackgroundResource(android.R.color.transparent)
        binding.actionSearch.setOnClickListener {
            binding.toolbar1.visibility = View.GONE
            binding.search.visibility = View.VISIBLE
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                    .toggleSoftInputFromWindow(
                            binding.searchbar.applicationWindowToken,
                            InputMethodManager.SHOW_IMPLICIT or InputMethodManager.SHOW_FORCED, 0
                    )
            // Focus moves to the field so typed text goes straight into the search.
            binding.searchbar.requestFocus()
        }
        binding.cancel.setOnClickListener { view ->
            binding.toolbar1.visibility = View.VISIBLE
            binding.search.visibility = View.GONE
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
            // Clearing the text fires afterTextChanged once the watcher is attached, which passes
            // the empty text to the adapter's filter.
            binding.searchbar.setText("")
        }
        binding.fab.setOnClickListener {
            // Opens XmlViewActivity with the browse-files string as its type, so that screen can
            // choose a file itself.
            val intent = Intent(this, XmlViewActivity::class.java)
            intent.putExtra(
                    getString(R.string.type),
                    getString(R.string.browesfiles)
            )
            startActivity(intent)
        }
        binding.drawer.setOnClickListener {
            // The drawer icon acts as a back button here.
            onBackPressed()
        }
        // Loading runs on the single background thread, and the title and view setup are posted to
        // the main thread. The list is filled before the adapter is built, so the adapter gets
        // every entry at once.
        executor.execute {
            if (type == getString(R.string.xml_view)) {
                handler.post { binding.toolbartext.setText(getString(R.string.xml_view)) }
                getxmlfile()
            } else if (type == getString(R.string.convertedfile)) {
                handler.post { binding.toolbartext.setText(getString(R.string.convertedfile)) }
                // Converted files are listed from the app's own documents directory by scanning
                // it, not by a MediaStore query.
                val rootPath = File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "").absolutePath
                getconvertedfile(rootPath)
            } else if (type == getString(R.string.favorites)) {
                handler.post { binding.toolbartext.setText(getString(R.string.favorites)) }
                getfavourites()
            } else if (type == getString(R.string.recentFiles)) {
                handler.post { binding.toolbartext.setText(getString(R.string.recentFiles)) }
                getrecentfiles()
            }
            handler.post {
                binding.progressCircularlayout.visibility = View.GONE
                adapter = XMLFilelistAdapter(
                        this,
                        xmlfilelist,
                        type
                )
                binding.fileRv.adapter = adapter

                binding.actionSearch.visibility = View.VISIBLE
                val recyclerViewLayoutManager: RecyclerView.LayoutManager =
                        LinearLayoutManager(
                                this, LinearLayoutManager.VERTICAL, false
                        )
                binding.fileRv.layoutManager = recyclerViewLayoutManager
                binding.fileRv.itemAnimator = DefaultItemAnimator()
                // The list is built once, so this is the only place the empty view is set. A later
                // filter that yields nothing does not show it.
                if (xmlfilelist.size == 0) {
                    binding.noFile.visibility = View.VISIBLE
                }

                // This is attached only after adapter is assigned. afterTextChanged reads that
                // lateinit field, and text typed before loading finished would otherwise hit an
                // uninitialized property.
                binding.searchbar.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                            charSequence: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                    ) {
                    }

                    override fun onTextChanged(
                            charSequence: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                    ) {
                    }

                    override fun afterTextChanged(editable: Editable) {
                        // Each edit sends the whole current text to the adapter's Filter, which by
                        // Android's Filter contract filters off the main thread and publishes on
                        // it.
                        adapter.filter.filter(editable)
                    }
                })
            }
        }
    }

    fun getrecentfiles() {
        // Paper must be initialised with a context before book() is read. The "mrecent" key falls
        // back to an empty list, and the loop then adds nothing.
        Paper.init(this)
        allpathlist = Paper.book().read("mrecent", ArrayList<String>())!!
        Log.d("TAG", "listrecvent:" + allpathlist.size)
        // Stored order is kept and missing files are skipped. For example, three stored paths with
        // one deleted yield two rows.
        for (i in allpathlist.indices) {
            val file = File(allpathlist[i])
            if (file.exists()) {
                val newPath = file.absolutePath
                val name = file.name
                val length = file.length()
                val lastmodified = file.lastModified()
                val xmlmodel =
                        XmlFIleModel(newPath, name, length, lastmodified)
                xmlfilelist.add(xmlmodel)
            }
        }
    }

    fun getxmlfile() {
        val projection = arrayOf(
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_ADDED
        )
        // A null selection returns every file row on the external volume. The extension check is
        // done per row below.
        val cursor =
                contentResolver.query(
                        MediaStore.Files.getContentUri("external"), projection,
                        null, null, null
                )
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Indexes follow the projection order: 0 data path, 1 title, 2 size, 3 date added
                // in seconds, stored in milliseconds like the other lists.
                val path = cursor.getString(0)
                val title = cursor.getString(1)
                val size = cursor.getString(2)
                val dateAdded = cursor.getInt(3)
                val newPath = File(path).absolutePath
                // The check runs on the lowercased end of the full path, so "/sdcard/Data.XML"
                // passes. The model still keeps the raw cursor path.
                if (newPath.lowercase(Locale.ROOT).endsWith("xml")) {
                    // The size column is read as a string and parsed to Long here.
                    val newsize = size.toLong()
                    // Seconds become milliseconds through a Long multiply, so a large Int cannot
                    // overflow. For example, 1000 s becomes 1,000,000 ms.
                    val xmlmodel =
                            XmlFIleModel(
                                    path,
                                    title,
                                    newsize,
                                    dateAdded * 1000L
                            )
                    xmlfilelist.add(xmlmodel)
                }
            }
            // The cursor is closed only after every row is read. A null cursor adds no rows.
            cursor.close()
        }
    }

    fun getfavourites() {
        // Favourite paths come from XmlUtils. The same existence filter as the recent list then
        // applies.
        allpathlist = XmlUtils.getFavourite(this)
        for (i in allpathlist.indices) {
            val file = File(allpathlist[i])
            if (file.exists()) {
                val newPath = file.absolutePath
                val name = file.name
                val length = file.length()
                val lastmodified = file.lastModified()
                val xmlmodel =
                        XmlFIleModel(newPath, name, length, lastmodified)
                xmlfilelist.add(xmlmodel)
            }
        }
    }

    fun getconvertedfile(directoryName: String) {
        // listFiles gives null when the path is not a readable directory, and then nothing is
        // added.
        val files =
                File(directoryName).listFiles()
        if (files != null) {
            Log.d(
                    "Files",
                    "Size: " + files.size
            )
            var i = 0
            // Every entry is added without checking its type or extension, in the order listFiles
            // returns them.
            while (i < files.size) {
                val path = files[i].absolutePath
                val title = files[i].name
                val size = files[i].length()
                val dateAdded =
                    files[i].lastModified()
                val xmlmodel =
                    XmlFIleModel(
                        path,
                        title,
                        size,
                        dateAdded
                    )
                xmlfilelist.add(xmlmodel)
                i++
            }
        }
    }

    /**
     * Makes the empty-list message visible without changing the list or the adapter.
     */
    fun showNoFile() {
        binding.noFile.visibility = View.VISIBLE
    }
}

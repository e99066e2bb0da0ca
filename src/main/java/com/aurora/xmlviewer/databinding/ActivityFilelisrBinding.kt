// The view binding of activity_filelisr.xml, written by hand in the shape that view binding generates (no Gradle runs here).
package com.aurora.xmlviewer.databinding

import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aurora.xmlviewer.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Holds the inflated FrameLayout root and looks each child up once, while the binding is
 * constructed, so every field is set before inflate returns. Kotlin checks each found view against
 * its declared non-null type at that point, so a missing id or a different widget type under an id
 * fails at construction rather than on first use.
 */
class ActivityFilelisrBinding private constructor(val root: FrameLayout) {
    val toolbar1: LinearLayout = root.findViewById(R.id.toolbar1)
    val drawer: ImageView = root.findViewById(R.id.drawer)
    val toolbartext: TextView = root.findViewById(R.id.toolbartext)
    val actionSearch: ImageView = root.findViewById(R.id.actionSearch)
    val search: LinearLayout = root.findViewById(R.id.search)
    val searchbar: EditText = root.findViewById(R.id.searchbar)
    val cancel: ImageView = root.findViewById(R.id.cancel)
    val progressCircularlayout: FrameLayout = root.findViewById(R.id.progressCircularlayout)
    val fileRv: RecyclerView = root.findViewById(R.id.fileRv)
    val noFile: TextView = root.findViewById(R.id.noFile)
    val fab: FloatingActionButton = root.findViewById(R.id.fab)

    /**
     * inflate passes a null parent with attachToParent false, so the root gets no parent layout
     * params and the caller must set it as content itself; the cast fails if the layout's root is
     * not a FrameLayout.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityFilelisrBinding(inflater.inflate(R.layout.activity_filelisr, null, false) as FrameLayout)
    }
}

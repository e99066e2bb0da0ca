// The view binding of content_main.xml, included as idmain, written by hand in the shape that view binding generates (no Gradle runs here).
package com.aurora.xmlviewer.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.aurora.xmlviewer.R
import xml.viewer.xml.file.reader.xml.editor.utils.ProgressRing

class ContentMainBinding private constructor(val root: LinearLayout) {
    val drawer: ImageView = root.findViewById(R.id.drawer)
    val totalmemory: TextView = root.findViewById(R.id.totalmemory)
    val freespace: TextView = root.findViewById(R.id.freespace)
    val progressBar1: ProgressRing = root.findViewById(R.id.progressBar1)
    val manage: CardView = root.findViewById(R.id.manage)
    val excelviewer: CardView = root.findViewById(R.id.excelviewer)
    val savedfile: CardView = root.findViewById(R.id.savedfile)
    val fav: CardView = root.findViewById(R.id.fav)
    val recent: CardView = root.findViewById(R.id.recent)

    companion object {
        @JvmStatic
        fun bind(view: View) = ContentMainBinding(view as LinearLayout)
    }
}

// The view binding of adapteritem.xml, written by hand in the shape that view binding generates (no Gradle runs here).
package com.aurora.xmlviewer.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.aurora.xmlviewer.R

class AdapteritemBinding private constructor(val root: LinearLayout) {
    val appicon: ImageView = root.findViewById(R.id.appicon)
    val favouriteFiles: ImageView = root.findViewById(R.id.favouriteFiles)
    val appName: TextView = root.findViewById(R.id.appName)
    val fileSize: TextView = root.findViewById(R.id.fileSize)
    val date: TextView = root.findViewById(R.id.date)
    val menu: ImageView = root.findViewById(R.id.menu)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            AdapteritemBinding(inflater.inflate(R.layout.adapteritem, parent, attachToParent) as LinearLayout)
    }
}

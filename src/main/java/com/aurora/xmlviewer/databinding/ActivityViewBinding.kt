// The view binding of activity_view.xml, written by hand in the shape that view binding generates (no Gradle runs here).
package com.aurora.xmlviewer.databinding

import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.aurora.xmlviewer.R

class ActivityViewBinding private constructor(val root: LinearLayout) {
    val toolbartext: TextView = root.findViewById(R.id.toolbartext)
    val webview: WebView = root.findViewById(R.id.webview)
    val Pdfviewbtn: Button = root.findViewById(R.id.Pdfviewbtn)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityViewBinding(inflater.inflate(R.layout.activity_view, null, false) as LinearLayout)
    }
}

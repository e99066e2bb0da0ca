// The view binding of activity_edit.xml, written by hand in the shape that view binding generates (no Gradle runs here).
package com.aurora.xmlviewer.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.aurora.xmlviewer.R

class ActivityEditBinding private constructor(val root: LinearLayout) {
    val drawer: ImageView = root.findViewById(R.id.drawer)
    val toolbartext: TextView = root.findViewById(R.id.toolbartext)
    val bigtext: EditText = root.findViewById(R.id.bigtext)
    val Pdfviewbtn: Button = root.findViewById(R.id.Pdfviewbtn)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityEditBinding(inflater.inflate(R.layout.activity_edit, null, false) as LinearLayout)
    }
}

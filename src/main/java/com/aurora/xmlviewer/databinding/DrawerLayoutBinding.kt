// The view binding of drawer_layout.xml, written by hand in the shape that view binding generates (no Gradle runs here).
package com.aurora.xmlviewer.databinding

import android.view.LayoutInflater
import androidx.drawerlayout.widget.DrawerLayout
import com.aurora.xmlviewer.R
import com.google.android.material.navigation.NavigationView

class DrawerLayoutBinding private constructor(val root: DrawerLayout) {
    val drawerLayout: DrawerLayout = root.findViewById(R.id.drawer_layout)
    val idmain: ContentMainBinding = ContentMainBinding.bind(root.findViewById(R.id.idmain))
    val navView: NavigationView = root.findViewById(R.id.nav_view)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            DrawerLayoutBinding(inflater.inflate(R.layout.drawer_layout, null, false) as DrawerLayout)
    }
}

/*
 * Tests the favourites and recent lists, which live in stored state shared between list screens.
 * Files are starred or opened from the XML list, then the Favourites or Recent card's list is
 * opened and checked. Removing an entry from either list is checked to keep the file on disk and
 * to persist, since a freshly opened list no longer shows it.
 */
package xml.viewer.xml.file.reader.xml.editor

import android.view.View
import android.widget.ImageView
import com.aurora.xmlviewer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

class FavouriteRecentTest : AppTest() {
    /**
     * Clicks the row's star and returns the drawable resource it now shows, so two calls on one
     * row alternate between filled and unfilled.
     */
    private fun star(list: XmlFileListActivity, name: String): Int {
        val star = row(list, name).findViewById<ImageView>(R.id.favouriteFiles)
        star.performClick()
        return shadowOf(star.drawable).createdFromResId
    }

    @Test
    fun starTogglesTheFavouriteAndTheFavouritesListShowsAndRemovesIt() {
        // Two files are made so the favourites list can be shown to hold only the one left
        // starred.
        external("kept.xml"); val file = external("starred.xml")
        val xml = list { it.binding.idmain.excelviewer }
        // kept.xml is starred and then unstarred, so only starred.xml should remain a favourite.
        assertEquals(R.drawable.ic_favfilled, star(xml, "kept.xml"))
        assertEquals(R.drawable.ic_favunfill, star(xml, "kept.xml"))
        assertEquals(R.drawable.ic_favfilled, star(xml, "starred.xml"))

        val favourites = list { it.binding.idmain.fav }
        assertEquals(listOf("starred.xml"), names(favourites))
        // The favourites list hides each row's star.
        assertEquals(View.GONE, row(favourites, "starred.xml").findViewById<View>(R.id.favouriteFiles).visibility)
        rowMenu(favourites, "starred.xml", R.id.mdelete)
        // Item 3 is the fourth menu entry, whose title on this list reads Remove from Favourites.
        assertEquals("Remove from Favourites", ShadowPopupMenu.getLatestPopupMenu().menu.getItem(3).title)
        yes()
        assertEquals(0, favourites.adapter.itemCount)
        assertEquals(View.VISIBLE, favourites.binding.noFile.visibility)
        assertTrue(file.exists())
        // A new Favourites list is also empty, so the removal was stored.
        assertEquals(0, list { it.binding.idmain.fav }.adapter.itemCount)
    }

    @Test
    fun openedFilesAreRecentNewestFirstOnceAndDeleteDropsOnlyTheEntry() {
        val first = external("first.xml"); external("second.xml")
        val xml = list { it.binding.idmain.excelviewer }
        // first.xml is opened by a row click, second.xml next, then first.xml again from the View
        // menu item; the expected order first, second shows the reopen moved it to the front
        // without a second entry.
        row(xml, "first.xml").performClick()
        // The started intent carries the file's absolute path under the key given by the string
        // resource type.
        assertEquals(first.absolutePath, started(xml).getStringExtra(app.getString(R.string.type)))
        row(xml, "second.xml").performClick()
        rowMenu(xml, "first.xml", R.id.view)

        val recent = list { it.binding.idmain.recent }
        assertEquals(app.getString(R.string.recentFiles), recent.binding.toolbartext.text.toString())
        assertEquals(listOf("first.xml", "second.xml"), names(recent))
        rowMenu(recent, "first.xml", R.id.mdelete)
        yes()
        assertEquals(listOf("second.xml"), names(recent))
        assertTrue(first.exists())
        assertEquals(listOf("second.xml"), names(list { it.binding.idmain.recent }))
    }
}

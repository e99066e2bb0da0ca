/*
 * Tests MainActivity's home screen. The storage texts and the busy ring are derived from StatFs
 * figures registered for the data directory. The navigation drawer's entries are checked through
 * the intents they start, and the back dialog through its rate and exit cards. Storage is fed in
 * blocks of ShadowStatFs.BLOCK_SIZE, so gb is the number of blocks in one GiB.
 */
package xml.viewer.xml.file.reader.xml.editor

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout
import com.aurora.xmlviewer.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

class HomeTest : AppTest() {
    /**
     * 1024 * 1024 * 1024L is Long, so the block count is computed without Int overflow.
     */
    private val gb = 1024 * 1024 * 1024L / ShadowStatFs.BLOCK_SIZE

    @Test
    fun homeShowsStorageInGbAndAnimatesTheBusyRing() {
        // 64 GB in all, 16.9 GB free: whole gigabytes are shown and 100 - 16/64*100 = 75 is busy
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (64 * gb).toInt(), 0, (16.9 * gb).toInt())
        // The free count passed to registerStats is 0, and the free-space text follows the fourth
        // argument, the available blocks.
        val main = home()
        assertEquals("64 GB", main.binding.idmain.totalmemory.text.toString())
        assertEquals("16 GB", main.binding.idmain.freespace.text.toString())
        // The ring animates over simulated time; three seconds are given before its progress is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(75, main.binding.idmain.progressBar1.progress)
    }

    @Test
    fun freeSpaceUnderOneGbAndGroupedTotalsStayInGb() {
        // Half a GiB available is truncated to 0 GB, and 100 - 0/64*100 leaves the ring at 100.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (64 * gb).toInt(), 0, (gb / 2).toInt())
        val small = home()
        assertEquals("0 GB", small.binding.idmain.freespace.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(100, small.binding.idmain.progressBar1.progress)

        // With 2048 GiB total and 1024 available, the total text gets a grouping comma, "2,048
        // GB", and 100 - 1024/2048*100 gives 50.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (2048 * gb).toInt(), 0, (1024 * gb).toInt())
        val large = home()
        assertEquals("2,048 GB", large.binding.idmain.totalmemory.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(50, large.binding.idmain.progressBar1.progress)
    }

    @Test
    fun drawerEntriesStartTheirIntents() {
        val main = home()
        var opening = false
        // The listener records whether the drawer went into the settling state, which an animated
        // open from the drawer icon causes.
        main.binding.drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) {
                opening = newState == DrawerLayout.STATE_SETTLING
            }
        })
        main.binding.idmain.drawer.performClick()
        assertTrue(opening)
        // pick runs a drawer menu item as if tapped and returns the intent it started.
        fun pick(id: Int): Intent {
            main.binding.navView.menu.performIdentifierAction(id, 0)
            return started(main)
        }
        // Feedback and share are wrapped in a chooser, so the real intent is the chooser's
        // EXTRA_INTENT extra.
        val mail = pick(R.id.feedback).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("feedback@apps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertTrue(pick(R.id.moreapps).data.toString().contains("developer?id="))
        assertTrue(pick(R.id.privacy).data.toString().endsWith("privacy-policy.html"))
        // Rate first tries the market scheme.
        assertEquals("market", pick(R.id.rate).data!!.scheme)
        val share = pick(R.id.share).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=com.aurora.xmlviewer"))

        // without a market app, rating falls back to the web page
        shadowOf(app).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.aurora.xmlviewer"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        assertEquals("https", pick(R.id.rate).data!!.scheme)
    }

    @Test
    fun backOffersRateAndExit() {
        val main = home()
        // Back shows a dialog; its rate card is expected to close the dialog and start the market
        // intent, and its exit card to finish the activity.
        main.onBackPressed()
        latestDialog().findViewById<CardView>(R.id.rateBtn).performClick()
        assertFalse(latestDialog().isShowing)
        assertEquals("market", started(main).data!!.scheme)
        main.onBackPressed()
        latestDialog().findViewById<CardView>(R.id.exitBtn).performClick()
        assertTrue(main.isFinishing)
    }
}

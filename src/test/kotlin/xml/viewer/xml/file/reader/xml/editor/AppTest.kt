/*
 * Serves as the base class of the Robolectric tests that drive the app's screens the way a user
 * would. Before each test it registers MediaProvider under the media authority. The helpers then
 * create files in external storage or in the app's documents folder, start MainActivity, click a
 * home card and follow the started intent into the next activity. They also find list rows by
 * their shown name and answer popup menus and dialogs. Background work is awaited by waitFor,
 * which advances the main looper's clock until a condition holds.
 */
package xml.viewer.xml.file.reader.xml.editor

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.aurora.xmlviewer.R
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import stubs.media.MediaProvider

/** Starts screens the way a user does and waits for the app's background threads. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * This is the Application Robolectric creates for the test, used for string resources, folders
     * and the content resolver.
     */
    val app = RuntimeEnvironment.getApplication()

    @Before
    fun registerMediaProvider() {
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
    }

    fun waitFor(done: () -> Boolean) {
        // Up to 300 rounds of 100 ms simulated time plus 10 ms real sleep, about 30 s simulated
        // and 3 s real, give worker threads time to post results to the main looper before the
        // test fails.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * Parent folders are created so names like dir/d.xml work. The default text differs per name,
     * e.g. a.xml holds <a>a.xml</a>, which is 12 bytes.
     */
    fun external(name: String, text: String = "<a>$name</a>") =
        File(Environment.getExternalStorageDirectory(), name).apply { parentFile!!.mkdirs(); writeText(text) }

    /**
     * The file goes into the app's documents folder without mkdirs, so the name must not contain a
     * subfolder.
     */
    fun documents(name: String, text: String = "<a>$name</a>") =
        File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), name).apply { writeText(text) }

    fun home(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Checks that [from] started [cls] and starts it. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // nextStartedActivity takes the oldest intent not yet consumed, so each call uses one up;
        // if nothing was started, reading component fails with a NullPointerException.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // The target is built with that same intent, so it sees the extras the source put in.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Clicks a home card and waits for the list it opens. */
    fun list(card: (MainActivity) -> View): XmlFileListActivity {
        val main = home()
        card(main).performClick()
        val list = follow(main, XmlFileListActivity::class.java)
        // The list counts as ready once its RecyclerView has an adapter.
        waitFor { list.binding.fileRv.adapter != null }
        return list
    }

    /** The row on screen that shows the file [name]. */
    fun row(list: XmlFileListActivity, name: String): View {
        val rv = list.binding.fileRv
        // A RecyclerView creates child views only after measure and layout; the 1080 by 4000 px
        // box leaves room for the few rows each test makes, and a row outside it would not be
        // found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.appName).text.toString() == name }
    }

    /**
     * Names are taken from the adapter's data in adapter order, so rows not laid out are included
     * too.
     */
    fun names(list: XmlFileListActivity) = list.adapter.arrayList.map { File(it.path).name }

    fun rowMenu(list: XmlFileListActivity, name: String, item: Int) {
        row(list, name).findViewById<View>(R.id.menu).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with the chosen item, as a tap on that item
        // would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    fun yes() {
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs the work the click posted to the main looper before the test continues.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun started(from: Activity): Intent = shadowOf(from).nextStartedActivity
}

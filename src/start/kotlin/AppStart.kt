import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowStatFs
import stubs.media.MediaProvider
import xml.viewer.xml.file.reader.xml.editor.MainActivity

/**
 * Starts the app on its host, here Robolectric: registers the media provider stand-in, hands this
 * machine's disk figures to StatFs for the data directory, launches MainActivity, prints the home
 * screen's storage texts and saves a screenshot to target/home.png. Not a test: it checks nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class AppStart {
    @Test
    fun start() {
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        val disk = File("/")
        val block = 4096L
        ShadowStatFs.registerStats(
            Environment.getDataDirectory(),
            (disk.totalSpace / block).toInt(),
            (disk.freeSpace / block).toInt(),
            (disk.usableSpace / block).toInt()
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        println("Total storage: " + activity.binding.idmain.totalmemory.text)
        println("Free storage: " + activity.binding.idmain.freespace.text)
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/home.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + png.absolutePath)
    }
}

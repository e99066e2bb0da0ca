/*
 * Home screen that shows the total and free space of the data partition, animates a gauge to the
 * busy percentage, and sends taps to file lists, the file browser and drawer links. Sizes come
 * from StatFs as block count times block size. formatSize cuts them to whole gigabytes, and they
 * are parsed back to numbers for the percentage. Each list card opens XmlFileListActivity with a
 * different type string, while the browse card opens XmlViewActivity. Most drawer items launch
 * external intents inside try blocks, and back shows an exit-or-rate dialog.
 */
package xml.viewer.xml.file.reader.xml.editor

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.view.GravityCompat
import com.aurora.xmlviewer.R
import com.aurora.xmlviewer.databinding.DrawerLayoutBinding

class MainActivity : AppCompatActivity() {
    lateinit var binding: DrawerLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = DrawerLayoutBinding.inflate(this.layoutInflater)
        setContentView(this.binding.root)

        // The statistics are for the internal data partition, not external storage.
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val availableBlocks = stat.availableBlocksLong
        val totalBlocks = stat.blockCountLong
        // Both products are in bytes and are held in Long, so partitions above 2 GB do not
        // overflow.
        val storageSize = totalBlocks * blockSize
        val availableSize = availableBlocks * blockSize
        val totalSize = formatSize(storageSize)
        val freeSize = formatSize(availableSize)

        binding.idmain.totalmemory.text = "$totalSize GB"
        binding.idmain.freespace.text = "$freeSize GB"
        // Both values are whole, already-divided numbers, so 64 total and 16 free give 100 - 25 =
        // 75 percent busy. The commas are dropped before parsing.
        val percentBusy = 100 - (freeSize.replace(",", "").toFloat()/
                totalSize.replace(",", "").toFloat() * 100)


        // The browse card goes to XmlViewActivity with the browesfiles type instead of the list
        // screen.
        binding.idmain.manage.setOnClickListener {
            startActivity(
                Intent(this, XmlViewActivity::class.java)
                    .putExtra(getString(R.string.type), getString(R.string.browesfiles))

            )
        }
        // toInt drops the fraction, so 66.67 percent busy is passed as 66.
        binding.idmain.progressBar1.animateProgress(2000,0, percentBusy.toInt())





        // The toggle reports drawer opening and closing with the two accessibility strings.
        // syncState matches its indicator to the drawer's current state.
        val toggle: ActionBarDrawerToggle = ActionBarDrawerToggle(this,binding.drawerLayout,R.string.navigation_drawer_open,R.string.navigation_drawer_close)
        binding.drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        // Every selection, including an unknown id, closes the drawer and returns true, which
        // marks the item as selected.
        binding.navView.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.feedback -> {
                    feedback()
                }
                R.id.moreapps -> {
                    moreApps()
                }
                R.id.privacy -> {
                    privacyPolicy()
                }

                R.id.rate -> {
                    rateUsOnPlayStore()
                }
                R.id.share -> {
                    shareApp()
                }

                else -> {

                }
            }

            binding.drawerLayout.closeDrawer(GravityCompat.START)
            true
        }


        binding.idmain.drawer.setOnClickListener {
            binding.drawerLayout.openDrawer(GravityCompat.START)

        }

        binding.idmain.excelviewer.setOnClickListener {
            openFileList(getString(R.string.xml_view))
        }

        binding.idmain.savedfile.setOnClickListener {

            openFileList(getString(R.string.convertedfile))
        }

        binding.idmain.fav.setOnClickListener {
            openFileList(getString(R.string.favorites))

        }
        binding.idmain.recent.setOnClickListener {
            openFileList(getString(R.string.recentFiles))
        }
    }

    /**
     * The list screen learns which list to show only from this extra, stored under the same key
     * that EditActivity reads its path from.
     */
    fun openFileList(type:String){
        startActivity(Intent(
                this , XmlFileListActivity::class.java
        ).putExtra(getString(R.string.type),type))
    }
       // Divides the byte count by 1024 three times, into gigabytes, and groups digits with commas
       private  fun formatSize(size: Long): String {
            // Each step is integer division, so any remainder is dropped: 68,719,476,736 bytes
            // becomes 64, 4,187,593,113 bytes becomes 3, and less than a gigabyte becomes 0.
            var size = size
            size /= 1024
            size /= 1024
            size /= 1024
            // Commas go in from the right every three digits. 1234567 gets offsets 4 then 1 and
            // becomes 1,234,567. 123 gets none because the offset starts at 0.
            val resultBuffer = StringBuilder(size.toString())
            var commaOffset = resultBuffer.length - 3
            while (commaOffset > 0) {
                resultBuffer.insert(commaOffset, ',')
                commaOffset -= 3
            }
            return resultBuffer.toString()
        }
    private fun rateUsOnPlayStore() {
        try {
            // Tries the store app's market scheme first. If no app handles it, the catch opens the
            // same listing as a web page.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.aurora.xmlviewer"))
            startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            val intent2 = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.aurora.xmlviewer"))
            startActivity(intent2)
        }
    }
    private  fun shareApp() {
        try {
            // The chooser lets the user pick any app that accepts plain text.
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_fullname))
            // trimIndent drops the first and last lines here because they are blank.
            val shareMessage = "\n    \nLet me recommend you this application\n\nhttps://play.google.com/store/apps/details?id=com.aurora.xmlviewer\n    ".trimIndent()
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            startActivity(Intent.createChooser(shareIntent, getString(R.string.app_fullname)))
        } catch (e: Exception) {
        }
    }



    /**
     * Any exception from a missing browser is caught and only printed.
     */
    private  fun moreApps() {
        try {
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/developer?id=ExampleDeveloper"
                    )
                    )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private  fun feedback() {
        try {
            // EXTRA_EMAIL takes an array of addresses, which fills in the recipient field.
            // setPackage limits the send to a single app package.
            val intent = Intent(Intent.ACTION_SEND)
            val recipients = arrayOf("feedback@apps.example")
            intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.feedback) + " " + getString(R.string.app_fullname))
            intent.putExtra(Intent.EXTRA_EMAIL, recipients)
            intent.type = "text/html"
            intent.setPackage("com.google.android.gm")
            startActivity(Intent.createChooser(intent, "Send mail"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private  fun privacyPolicy() {
        try {
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                            "https://privacy.example/privacy-policy.html"
                    )
                    )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the default back action with a dialog. Exit calls finishAffinity, closing this
     * activity and the ones below it in the task. Rate dismisses the dialog and opens the store
     * listing, and cancelling the dialog stays on this screen.
     */
    override fun onBackPressed() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.backpress)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val exitBtn = dialog.findViewById<CardView>(R.id.exitBtn)

        val rateBtn = dialog.findViewById<CardView>(R.id.rateBtn)

        exitBtn.setOnClickListener {
            finishAffinity()
        }
        rateBtn.setOnClickListener {
            dialog.dismiss()
            rateUsOnPlayStore()
        }
        dialog.show()
        // Width fills the screen while height wraps the layout's content.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    }
}

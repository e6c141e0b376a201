/*
 * Checks the picture format tool end to end under Robolectric with native graphics. The format
 * list reads the gallery rows that FakeMediaStore holds, shows the pictures newest first and
 * starts the conversion screen with "photos", "format" and "name" extras. The conversion screen
 * opens a FormatDialog to pick a target format and then a FileNameInputDialog for the file name.
 * Each saved file is read back and checked by its leading bytes, its size and its centre colour.
 * setUp installs a fresh store before each test, so the rows a test adds are the only ones listed.
 */
package com.milavan.hzsc.camera.feature.imagetools

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.main.core.module.ui.view.widget.dialog.FileNameInputDialog
import app.tools.image.convert.format.ui.list.dialog.FormatDialog
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.TabTestSupport
import com.milavan.hzsc.camera.feature.imagetools.format.FormatConversionActivity
import com.milavan.hzsc.camera.feature.imagetools.format.PhotoFormatListActivity
import com.milavan.hzsc.camera.feature.imagetools.format.bean.FormatPhoto
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FormatConversionTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Sends Robolectric's log output to standard out, so the app's logs appear in the test
        // output.
        org.robolectric.shadows.ShadowLog.stream = System.out
        // Installed before every test, so no rows carry over from an earlier test.
        FakeMediaStore.install()
    }

    /**
     * Opens the format list either through the app's start screen or by building the activity
     * directly, then waits for rows and lays the list out so row views exist.
     */
    private fun loadedList(fromStart: Boolean = false): Pair<PhotoFormatListActivity, RecyclerView> {
        val activity = if (fromStart) {
            // The user's way in: the app's start, the image tools tab, the format card.
            val main = TabTestSupport.startAt(2).get()
            // The card click only records a start request; idling and then following it brings up
            // the list activity.
            main.findViewById<View>(R.id.card_image_format).performClick()
            TabTestSupport.idle()
            TabTestSupport.followStarted(main).get() as PhotoFormatListActivity
        } else Robolectric.buildActivity(PhotoFormatListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_photo_album)
        // Rows load off the main thread, so this polls until the adapter reports at least one
        // item.
        waitUntil("the gallery rows") { (list.adapter?.itemCount ?: 0) > 0 }
        // Without an exact measure and layout the RecyclerView binds no holders, and row() would
        // find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return activity to list
    }

    /**
     * The !! fails the test if the row at that position was not laid out inside the 480 x 800
     * area.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun listShowsTheGalleryNewestFirstAndOpensTheConversion() {
        val old = FakeMediaStore.addPicture(app, "old.jpg", 40, 30, Color.RED, 1_700_000_000)
        FakeMediaStore.addPicture(app, "new.png", 20, 20, Color.BLUE, 1_700_000_100, Bitmap.CompressFormat.PNG, "image/png")
        // This row carries JPEG bytes under the image/gif type; with three rows added, the list
        // must still show only two.
        FakeMediaStore.addRow(app, File(app.getExternalFilesDir(null), "anim.gif").apply { writeBytes(old.readBytes()) }, "image/gif", 1_700_000_200)

        val (activity, list) = loadedList(fromStart = true)
        assertTrue("the list's top bar is drawn whole", TabTestSupport.topBarWhole(activity, R.id.ly_top_title))
        // Two items: the gif entry is left out.
        assertEquals(2, list.adapter!!.itemCount)
        val first = list.row(0)
        assertEquals("new.png", first.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("png", first.findViewById<TextView>(R.id.format).text.toString())
        // The store's timestamp is in seconds and the list formats milliseconds: 1_700_000_100
        // becomes Date(1_700_000_100_000L) in the default locale.
        assertEquals(
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(1_700_000_100_000L)),
            first.findViewById<TextView>(R.id.time).text.toString()
        )

        // Row 1 is old.jpg, because the list sorts newest first.
        list.row(1).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(FormatConversionActivity::class.java.name, next.component!!.className)
        assertEquals("jpg", next.getStringExtra("format"))
        assertEquals("old.jpg", next.getStringExtra("name"))
        // The chosen picture travels as a FormatPhoto with exactly one path.
        assertEquals(listOf(old.absolutePath), next.getParcelableExtra<FormatPhoto>("photos")!!.paths)
        // The list finishes itself once the conversion screen is started.
        assertTrue(activity.isFinishing)
        val conversion = Robolectric.buildActivity(FormatConversionActivity::class.java, next).setup().get()
        assertTrue("the conversion's top bar is drawn whole", TabTestSupport.topBarWhole(conversion, R.id.ly_top_title))
    }

    @Test
    fun brokenPictureToastsAndStays() {
        // A text file under an image name, so decoding it fails.
        val broken = File(app.getExternalFilesDir(null), "broken.jpg").apply { writeText("not a picture") }
        FakeMediaStore.addRow(app, broken, "image/jpeg", 1_700_000_000)
        val (activity, list) = loadedList()
        list.row(0).performClick()
        // The click is refused with the error toast: nothing is started and the list stays open.
        assertEquals("该图片显示错误，请选择其他图片", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    /**
     * Builds the same three extras the list sends, so conversion tests can skip the list.
     */
    private fun conversionScreen(src: File, format: String): FormatConversionActivity {
        val intent = Intent(app, FormatConversionActivity::class.java)
            .putExtra("photos", FormatPhoto(arrayListOf(src.absolutePath), "格式转换", "格式转换", 0))
            .putExtra("format", format)
            .putExtra("name", src.name)
        return Robolectric.buildActivity(FormatConversionActivity::class.java, intent).setup().get()
    }

    /**
     * Opens the format dialog, picks the option by view id and confirms, in that order. The dialog
     * is returned for any further checks.
     */
    private fun pickFormat(activity: FormatConversionActivity, option: Int): FormatDialog {
        activity.findViewById<View>(R.id.tv_format_convert).performClick()
        val dialog = ShadowDialog.getLatestDialog() as FormatDialog
        dialog.findViewById<View>(option).performClick()
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        return dialog
    }

    /** Picks the format, names the file and waits for the saved picture. */
    private fun convert(activity: FormatConversionActivity, option: Int, name: String, savedAs: String): File {
        pickFormat(activity, option)
        // Confirming a format opens the name dialog, which is now the latest dialog.
        val input = ShadowDialog.getLatestDialog() as FileNameInputDialog
        input.findViewById<EditText>(R.id.tv_content).setText(name)
        input.findViewById<View>(R.id.tv_confirm).performClick()
        // The conversion finishes on another thread, so this polls until the success toast
        // appears.
        waitUntil("the converted $savedAs") { ShadowToast.getTextOfLatestToast() == "转换成功，已保存到相册" }
        // Clearing the toasts stops the next convert call from seeing this success toast before
        // its own conversion has finished.
        ShadowToast.reset()
        // Looks the saved file up by its full name; the !! fails the test if nothing was saved
        // under it.
        return FakeMediaStore.savedFile(app, savedAs)!!
    }

    private fun assertPicture(file: File, magic: String, w: Int, h: Int, color: Int) {
        assertArrayEquals(magic.toByteArray(Charsets.ISO_8859_1), file.readBytes().copyOf(magic.length))
        val bmp = BitmapFactory.decodeFile(file.absolutePath)
        assertEquals(w, bmp.width)
        assertEquals(h, bmp.height)
        // Samples the centre pixel, for example (15, 11) for a 30 x 22 picture.
        val c = bmp.getPixel(w / 2, h / 2)
        // Shifts 0, 8 and 16 select the blue, green and red bytes, each allowed to differ by 6.
        // For Color.BLUE this expects 255, 0 and 0.
        for (shift in intArrayOf(0, 8, 16)) assertEquals((color shr shift and 0xFF).toDouble(), (c shr shift and 0xFF).toDouble(), 6.0)
    }

    @Test
    fun jpgBecomesPngUnderTheGivenName() {
        val src = FakeMediaStore.addPicture(app, "photo.jpg", 64, 48, Color.RED, 1_700_000_000)
        val activity = conversionScreen(src, "jpg")
        // The conversion screen shows the name passed in the "name" extra.
        assertEquals("photo.jpg", activity.findViewById<TextView>(R.id.tv_format_name).text.toString())

        activity.findViewById<View>(R.id.tv_format_convert).performClick()
        val dialog = ShadowDialog.getLatestDialog() as FormatDialog
        // The source is a jpg, so the jpg option is hidden in the dialog.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.rb_jpg).visibility)
        // Confirming with no format chosen only toasts and leaves the dialog open.
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请选择转换格式", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        dialog.dismiss()

        val saved = convert(activity, R.id.rb_png, "converted", "converted.png")
        // The saved file lands in the DCIM folder named after the app.
        assertTrue(saved.parentFile!!.path.endsWith("DCIM/" + app.getString(R.string.app_name)))
        val decoded = BitmapFactory.decodeFile(saved.absolutePath)
        // The first four bytes must be the PNG signature, 0x89 followed by "PNG".
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), saved.readBytes().copyOf(4))
        assertEquals(64, decoded.width)
        assertEquals(48, decoded.height)
    }

    @Test
    fun everyOfferedFormatEncodesForReal() {
        // The PNG source is 30 x 22 and solid blue; every target format must keep that size and
        // colour.
        val src = FakeMediaStore.addPicture(app, "shot.png", 30, 22, Color.BLUE, 1_700_000_000, Bitmap.CompressFormat.PNG, "image/png")
        val activity = conversionScreen(src, "png")
        // Each convert call reuses the same screen and relies on the toast reset inside convert to
        // wait for its own result.
        assertPicture(convert(activity, R.id.rb_bmp, "b", "b.bmp"), "BM", 30, 22, Color.BLUE)
        assertPicture(convert(activity, R.id.rb_gif, "g", "g.gif"), "GIF89a", 30, 22, Color.BLUE)
        assertPicture(convert(activity, R.id.rb_webp, "w", "w.webp"), "RIFF", 30, 22, Color.BLUE)
        // JPEG output starts with 0xFF 0xD8. JPEG is lossy, but a solid blue stays within the
        // 6-per-channel tolerance.
        assertPicture(convert(activity, R.id.rb_jpg, "j", "j.jpg"), "\u00FF\u00D8", 30, 22, Color.BLUE)
        // 自动 keeps the source's format
        assertPicture(convert(activity, R.id.rb_auto, "a", "a.png"), "\u0089PNG", 30, 22, Color.BLUE)
    }

    @Test
    fun emptyFileNameIsRefused() {
        val src = FakeMediaStore.addPicture(app, "photo.jpg", 10, 10, Color.RED, 1_700_000_000)
        val activity = conversionScreen(src, "jpg")
        pickFormat(activity, R.id.rb_png)
        val input = ShadowDialog.getLatestDialog() as FileNameInputDialog
        // Whitespace alone counts as an empty name.
        input.findViewById<EditText>(R.id.tv_content).setText("   ")
        input.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("文件名称不能为空", ShadowToast.getTextOfLatestToast())
        // The name dialog stays open after the refusal, so the user can type again.
        assertTrue(input.isShowing)
    }
}

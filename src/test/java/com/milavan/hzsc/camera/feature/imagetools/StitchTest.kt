/*
 * Checks the stitch tool: ChoosePictureActivity lists the gallery newest first and counts checked
 * pictures. It accepts two to six of them and sends their paths, in the order they were checked,
 * to PuzzleBaseActivity as "imageUriList". The puzzle stacks the pictures top to bottom at the
 * width of the widest one, centring the narrower ones, and saves one bitmap to the store. setUp
 * installs a fresh FakeMediaStore with permissions granted before each test. The tests also cover
 * refused counts, pictures that fail the check, closing the picker early and pictures that cannot
 * be decoded.
 */
package com.milavan.hzsc.camera.feature.imagetools

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.TabTestSupport
import com.milavan.hzsc.camera.feature.imagetools.stitch.ChoosePictureActivity
import com.milavan.hzsc.camera.feature.imagetools.stitch.PuzzleBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StitchTest {
    private lateinit var store: FakeMediaStore

    @Before
    fun setUp() {
        store = installMediaStore()
    }

    private fun openPicker(): ChoosePictureActivity {
        val activity = Robolectric.buildActivity(ChoosePictureActivity::class.java).setup().get()
        // Unlike the editor picker, this list has no extra cell, so it is loaded when it matches
        // the row count.
        waitFor { activity.pictures.size == store.rows.size }
        return activity
    }

    /** The user's way in: the app's start, the image tools tab, the stitch card. */
    private fun openPickerFromStart(): ChoosePictureActivity {
        val main = TabTestSupport.startAt(2).get()
        main.findViewById<android.view.View>(R.id.card_image_stitch).performClick()
        TabTestSupport.idle()
        // Drains start records one by one until none is left.
        val activity = TabTestSupport.followStarted(main).get() as ChoosePictureActivity
        // The started-activity records are shared: drop the card's own start, so only the picker's next one is left.
        while (shadowOf(main).nextStartedActivityForResult != null) Unit
        waitFor { activity.pictures.size == store.rows.size }
        return activity
    }

    private fun ChoosePictureActivity.tap(position: Int) =
        findViewById<RecyclerView>(R.id.camera_choose_picture_recycler_list).tapChild(position, R.id.iv_pic)

    private fun ChoosePictureActivity.count() =
        findViewById<TextView>(R.id.camera_choose_picture_selected_quantity).text.toString()

    @Test
    fun threePicturesAreStitchedIntoOneLongPicture() {
        val red = store.addPicture("a.png", 100, 50, Color.RED)
        val green = store.addPicture("b.png", 60, 60, Color.GREEN)
        val blue = store.addPicture("c.png", 80, 70, Color.BLUE)
        val picker = openPickerFromStart()
        assertEquals(listOf(blue, green, red), picker.pictures.map { it.url })   // newest first
        // Tapping positions 2, 1, 0 checks red, then green, then blue.
        picker.tap(2); picker.tap(1); picker.tap(0)
        assertEquals("3", picker.count())
        picker.findViewById<TextView>(R.id.camera_choose_picture_start_puzzle).performClick()
        // The queue hands a record out only once, so the intent is kept in i when the poll finds
        // it.
        val next = run { var i: Intent? = null; TabTestSupport.waitUntil("the puzzle screen") { shadowOf(picker).nextStartedActivityForResult?.intent?.also { i = it } != null }; i!! }
        // The order follows the taps, not the display order.
        assertEquals(listOf(red, green, blue), next.getStringArrayListExtra("imageUriList"))

        val puzzle = Robolectric.buildActivity(PuzzleBaseActivity::class.java, next).setup().get()
        puzzle.findViewById<TextView>(R.id.camera_puzzle_save).performClick()
        waitFor { puzzle.isFinishing }
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(puzzle).resultCode)
        val (values, saved) = store.saved().single()
        assertEquals("DCIM/水印相机", values.getAsString("relative_path"))
        // Width is the widest picture, 100; height is 50 + 60 + 70 = 180.
        assertEquals(100, saved!!.width)
        assertEquals(50 + 60 + 70, saved.height)
        // Bands run y 0..50 red, 50..110 green and 110..180 blue. The blue picture is 80 wide,
        // centred at x 10..90.
        assertTrue(near(Color.RED, saved.getPixel(50, 25)))
        assertTrue(near(Color.GREEN, saved.getPixel(50, 80)))      // 60 wide, centred: x 20..80
        assertFalse(near(Color.GREEN, saved.getPixel(10, 80)))
        assertTrue(near(Color.BLUE, saved.getPixel(50, 140)))

        // An OK result from the puzzle makes the picker finish.
        shadowOf(picker).receiveResult(next, Activity.RESULT_OK, null)
        assertTrue(picker.isFinishing)
    }

    @Test
    fun fewerThanTwoOrMoreThanSixPicturesAreRefused() {
        repeat(7) { store.addPicture("p$it.png", 20, 20, Color.GRAY) }
        val picker = openPicker()
        val start = picker.findViewById<TextView>(R.id.camera_choose_picture_start_puzzle)
        // One checked picture is below the minimum of two.
        picker.tap(0)
        start.performClick()
        assertEquals("请选择至少2张图片", ShadowToast.getTextOfLatestToast())
        // The picker lets a seventh picture be checked; only the start button refuses it.
        for (i in 1..6) picker.tap(i)
        assertEquals("7", picker.count())
        Thread.sleep(2100)   // the start button takes one tap per two seconds
        start.performClick()
        assertEquals("图片不能超过6张", ShadowToast.getTextOfLatestToast())
        picker.tap(6)        // unchecking goes back to six
        assertEquals("6", picker.count())
        // Neither refused start opened the puzzle.
        assertEquals(null, shadowOf(picker).nextStartedActivityForResult)
    }

    @Test
    fun closingThePickerWhileThePuzzleIsOnItsWayOpensNothing() {
        repeat(2) { store.addPicture("p$it.png", 20, 20, Color.GRAY) }
        val controller = Robolectric.buildActivity(ChoosePictureActivity::class.java).setup()
        val picker = controller.get()
        waitFor { picker.pictures.size == 2 }
        picker.tap(0); picker.tap(1)
        picker.findViewById<TextView>(R.id.camera_choose_picture_start_puzzle).performClick()
        picker.findViewById<android.view.View>(R.id.camera_choose_picture_close).performClick()
        // The picker is closed and destroyed right after start is tapped, before the puzzle has
        // opened.
        controller.pause().stop().destroy()
        // The real sleep lets background work end; idleFor then runs main-looper tasks delayed by
        // up to 1.5 s. Still nothing may be started.
        Thread.sleep(1500)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500))
        assertEquals(null, shadowOf(picker).nextStartedActivityForResult)
    }

    @Test
    fun aPictureThatFailsTheImageCheckStaysUnchecked() {
        val broken = File(org.robolectric.RuntimeEnvironment.getApplication().cacheDir, "broken.jpg").apply { writeText("not a picture") }
        store.addFile(broken, "image/jpeg")
        store.addPicture("ok.png", 20, 20, Color.GRAY)
        val picker = openPicker()
        // ok.png is newer, so position 1 is the broken file; it is refused and the count stays 0.
        picker.tap(1)
        assertEquals("该图片显示错误，请选择其他图片", ShadowToast.getTextOfLatestToast())
        assertEquals("0", picker.count())
        assertFalse(picker.pictures[1].isChecked)
        // With the file deleted, checking ok.png counts 1. Tapping the missing file shows a
        // different toast and leaves the count at 1.
        broken.delete()
        picker.tap(0)
        picker.tap(1)
        assertEquals("图片不存在或已损坏", ShadowToast.getTextOfLatestToast())
        assertEquals("1", picker.count())
    }

    @Test
    fun picturesThatCannotBeDecodedReachTheFailureToast() {
        val broken = File(org.robolectric.RuntimeEnvironment.getApplication().cacheDir, "x.jpg").apply { writeText("garbage") }
        // The same undecodable path is listed twice, to meet the two-picture minimum.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), PuzzleBaseActivity::class.java)
            .putStringArrayListExtra("imageUriList", arrayListOf(broken.absolutePath, broken.absolutePath))
        val puzzle = Robolectric.buildActivity(PuzzleBaseActivity::class.java, intent).setup().get()
        puzzle.findViewById<TextView>(R.id.camera_puzzle_save).performClick()
        // Saving runs off the main thread, so this waits for any toast.
        waitFor { ShadowToast.shownToastCount() > 0 }
        assertEquals("图片过大，请重新选择图片", ShadowToast.getTextOfLatestToast())
        assertFalse(puzzle.isFinishing)
        // The failed puzzle stays open and writes nothing to the store.
        assertTrue(store.saved().isEmpty())
    }
}

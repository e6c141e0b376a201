/*
 * Robolectric tests that take the watermark tool through its camera screen (single shot,
 * multi-shot, album), its album picker, and its preview (paging, delete, crop, retake, watermark
 * text and saving). Rx's computation scheduler is replaced with a TestScheduler, and tap() moves
 * it past the click throttle before every tap. StandInCamera.picture supplies the bitmap for each
 * shot, and FakeMediaStore supplies the gallery rows. Screens pass a WatermarkPhoto to one another
 * in the "watermark_photos" extra, and startedPhotos reads the paths the next screen was given.
 */
package com.milavan.hzsc.camera.feature.imagetools

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.main.module.camera.ui.view.dialog.common.WatermarkInputDialog
import app.main.module.camera.ui.view.dialog.common.CustomTwoTextAlertDialog
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.StandInCamera
import com.milavan.hzsc.camera.feature.imagetools.mark.WatermarkAlbumActivity
import com.milavan.hzsc.camera.feature.imagetools.mark.WatermarkCameraActivity
import com.milavan.hzsc.camera.feature.imagetools.mark.WatermarkPreviewActivity
import com.milavan.hzsc.camera.feature.imagetools.mark.model.WatermarkPhoto
import com.milavan.hzsc.camera.feature.imagetools.mark.surface.FrameOverlayView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatermarkToolTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The 2-second click throttles run on this clock, so a test moves it on between taps. */
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        // Every request for the computation scheduler gets this one TestScheduler;
        // RxJavaHooks.reset in tearDown removes the hook again.
        RxJavaHooks.setOnComputationScheduler { clock }
        FakeMediaStore.install()
        // Granted before any screen is built, so the camera and album screens start with these
        // permissions already held.
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    @After
    fun tearDown() {
        RxJavaHooks.reset()
        // Cleared so the next test does not inherit this test's camera picture.
        StandInCamera.picture = null
    }

    private fun tap(activity: Activity, id: Int) = tap(activity.findViewById(id))

    private fun tap(view: View) {
        // Three seconds is more than the 2-second throttle window, so a tap counts even right
        // after the previous one. The assertTrue fails if the view has no click listener.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        assertTrue(view.performClick())
    }

    private fun solid(w: Int, h: Int, color: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /**
     * Writes a solid-colour PNG into the app's external files dir and returns the file.
     */
    private fun picture(name: String, w: Int, h: Int, color: Int) = File(app.getExternalFilesDir(null), name).also { f ->
        f.outputStream().use { solid(w, h, color).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Measures and lays out the whole window at exactly w by h (480x800 by default), so that views
     * have real sizes and RecyclerView binds its rows.
     */
    private fun layOut(activity: Activity, w: Int = 480, h: Int = 800) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, w, h)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun preview(files: List<File>?): WatermarkPreviewActivity {
        val intent = Intent(app, WatermarkPreviewActivity::class.java)
        // With null files the extra is left out entirely, which gives the empty-preview case in
        // the save test.
        if (files != null) intent.putExtra("watermark_photos", WatermarkPhoto(files.map { it.absolutePath }.toMutableList(), "添加水印", 0))
        return Robolectric.buildActivity(WatermarkPreviewActivity::class.java, intent).setup().get().also { layOut(it) }
    }

    /** The user's way in: the app's start, the image tools tab, the watermark card. */
    private fun cameraFromStart(): WatermarkCameraActivity {
        val main = com.milavan.hzsc.camera.feature.TabTestSupport.startAt(2).get()
        tap(main, R.id.card_image_watermark)
        com.milavan.hzsc.camera.feature.TabTestSupport.idle()
        // The cast fails the test if the watermark card opened any other screen.
        return com.milavan.hzsc.camera.feature.TabTestSupport.followStarted(main).get() as WatermarkCameraActivity
    }

    private fun startedPhotos(from: Activity, screen: Class<*>): List<String> {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, next.component!!.className)
        // Consumes the started intent; the two !! fail the test if the WatermarkPhoto or its paths
        // are missing.
        return next.getParcelableExtra<WatermarkPhoto>("watermark_photos")!!.paths!!
    }

    @Test
    fun singleShotGoesStraightToThePreview() {
        StandInCamera.picture = solid(60, 80, Color.RED)
        val camera = cameraFromStart()
        val flash = camera.findViewById<ImageView>(R.id.wm_iv_cameta_light)
        flash.performClick()
        // The first flash click changes the icon's centre pixel to one colour, and the second
        // click changes it to another.
        assertEquals(0xFFFFC107.toInt(), (flash.drawable as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) })
        flash.performClick()
        assertEquals(0xFF757575.toInt(), (flash.drawable as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) })

        tap(camera, R.id.wm_take_photo_button)
        // peek leaves the intent in the queue so that startedPhotos can still take it.
        waitUntil("the shot") { shadowOf(camera).peekNextStartedActivity() != null }
        val paths = startedPhotos(camera, WatermarkPreviewActivity::class.java)
        assertEquals(1, paths.size)
        // 60 is the width of the supplied picture, so the preview got the shot itself.
        assertEquals(60, BitmapFactory.decodeFile(paths[0]).width)
        assertTrue(camera.isFinishing)
        // Builds a new preview from the same paths instead of starting the intent the camera sent.
        assertTrue("the preview's top bar is drawn whole", com.milavan.hzsc.camera.feature.TabTestSupport.topBarWhole(preview(paths.map(::File)), R.id.wm_rl_top))
    }

    @Test
    fun multiShotCountsUpAndTheTwentiethOpensThePreview() {
        StandInCamera.picture = solid(20, 20, Color.BLUE)
        val camera = Robolectric.buildActivity(WatermarkCameraActivity::class.java).setup().get()
        tap(camera, R.id.wm_rb_take_more)
        assertEquals("启用多张拍摄", ShadowToast.getTextOfLatestToast())
        // Pressing next before any shot only shows a toast.
        tap(camera, R.id.wm_tv_more_next)
        assertEquals("请先拍摄照片", ShadowToast.getTextOfLatestToast())

        tap(camera, R.id.wm_take_photo_button)
        // After the first shot the counter shows 1, the multi-shot panel is visible and the
        // single-shot option is gone.
        waitUntil("the first shot") { text(camera, R.id.wm_tv_phone_number) == "1" }
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.wm_fy_more).visibility)
        assertEquals(View.GONE, camera.findViewById<View>(R.id.wm_rb_take_single).visibility)

        // With a shot taken, back asks for confirmation; cancelling keeps the camera open.
        camera.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as CustomTwoTextAlertDialog
        assertEquals("返回将放弃已拍摄页面，确认返回吗？", (ask.findViewById<TextView>(R.id.wm_tip_tv_content)).text.toString())
        ask.findViewById<View>(R.id.wm_tip_tv_cancle).performClick()
        assertFalse(camera.isFinishing)

        // Each shot is awaited before the next tap so that shots never overlap; the 20th shot
        // opens the preview on its own, with no tap on next.
        for (n in 2..20) {
            tap(camera, R.id.wm_take_photo_button)
            waitUntil("shot $n") { camera.selectedPhotos.size == n }
        }
        waitUntil("the preview") { shadowOf(camera).peekNextStartedActivity() != null }
        val paths = startedPhotos(camera, WatermarkPreviewActivity::class.java)
        // Twenty distinct paths means every shot went to its own file, and every file has content.
        assertEquals(20, paths.toSet().size)
        assertTrue(paths.all { File(it).length() > 0 })
    }

    @Test
    fun albumPicksUpToTwentyAndHandsThemToThePreview() {
        // Adds 21 green 16x16 rows with rising timestamps, then an undecodable row with a later
        // timestamp. Because pick(0) below gets the error toast, the broken row sits at position 0
        // of the grid.
        for (i in 0 until 21) FakeMediaStore.addRow(app, picture("p$i.png", 16, 16, Color.GREEN), "image/png", 1_700_000_000L + i)
        val broken = File(app.getExternalFilesDir(null), "broken.jpg").apply { writeText("not a picture") }
        FakeMediaStore.addRow(app, broken, "image/jpeg", 1_800_000_000L)

        val camera = Robolectric.buildActivity(WatermarkCameraActivity::class.java).setup().get()
        tap(camera, R.id.wm_album_button)
        // Holds the intent and request code; the result is fed back to the camera with them at the
        // end of the test.
        val request = shadowOf(camera).nextStartedActivityForResult
        assertEquals(WatermarkAlbumActivity::class.java.name, request.intent.component!!.className)

        val album = Robolectric.buildActivity(WatermarkAlbumActivity::class.java, request.intent).setup().get()
        val grid = album.findViewById<RecyclerView>(R.id.wm_rv_album)
        assertTrue("the album's top bar is drawn whole", com.milavan.hzsc.camera.feature.TabTestSupport.topBarWhole(album, R.id.wm_ly_top_title))
        // 22 is the 21 pictures plus the broken row.
        waitUntil("the gallery") { grid.adapter!!.itemCount == 22 }
        Thread.sleep(300) // initData and onResume both load it: let the second load land too
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Lays the album out 4000 pixels tall before each pick so that every position picked here
        // has a view holder; otherwise the !! would fail.
        fun pick(i: Int) = layOut(album, 480, 4000).let { grid.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.iv_select).performClick() }

        // Next with nothing selected only shows a toast.
        tap(album, R.id.wm_tv_next_step)
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
        pick(0)
        assertEquals("该图片显示错误，请选择其他图片", ShadowToast.getTextOfLatestToast())
        // Positions 1 to 20 reach the limit of 20. pick(21) is then refused, pick(20) deselects
        // down to 19, and the last pick(21) brings the count back to 20. The final selection is
        // positions 1 to 19 plus 21.
        for (i in 1..20) pick(i)
        assertEquals("已选择图片20张", text(album, R.id.wm_tv_selector_number))
        pick(21)
        assertEquals("最多支持选择20张", ShadowToast.getTextOfLatestToast())
        pick(20)
        assertEquals("已选择图片19张", text(album, R.id.wm_tv_selector_number))
        pick(21)

        tap(album, R.id.wm_tv_next_step)
        // The album hands back code 701, and the same code is then delivered to the camera.
        assertEquals(701, shadowOf(album).resultCode)
        val result = shadowOf(album).resultIntent
        val copies = result.getParcelableExtra<WatermarkPhoto>("watermark_photos")!!.paths!!
        assertEquals(20, copies.toSet().size)
        // All 20 paths decode to width 16, so the broken row is not among them.
        assertTrue(copies.all { BitmapFactory.decodeFile(it).width == 16 })

        shadowOf(camera).receiveResult(request.intent, 701, result)
        // The camera passes the album's list on to the preview unchanged.
        assertEquals(copies, startedPhotos(camera, WatermarkPreviewActivity::class.java))
    }

    @Test
    fun previewPagesDeletesCropsAndRetakes() {
        // Three pictures of different sizes; the 200x300 one is the one cropped below.
        val files = listOf(picture("a.png", 200, 300, Color.RED), picture("b.png", 100, 100, Color.GREEN), picture("c.png", 50, 80, Color.BLUE))
        val screen = preview(files)
        val back = screen.findViewById<View>(R.id.wm_iv_back_photo)
        val next = screen.findViewById<View>(R.id.wm_iv_next_photo)
        assertEquals("1/3", text(screen, R.id.wm_tv_photo_number))
        // Back is disabled on the first page.
        assertFalse(back.isEnabled)
        next.performClick()
        assertEquals("2/3", text(screen, R.id.wm_tv_photo_number))
        // Deleting page 2 removes b; the page now shows c, which is the last page, so the counter
        // reads 2/2 and next is disabled.
        screen.findViewById<View>(R.id.wm_iv_delete).performClick()
        assertEquals(listOf(files[0].path, files[2].path), screen.getPathList())
        assertEquals("2/2", text(screen, R.id.wm_tv_photo_number))
        assertFalse(next.isEnabled)
        back.performClick()
        assertEquals("1/2", text(screen, R.id.wm_tv_photo_number))

        // The crop applies to page 1, which is the 200x300 picture a.png.
        tap(screen, R.id.wm_tv_corp_photo)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.wm_fl_crop).visibility)
        layOut(screen)
        val cropArea = screen.findViewById<View>(R.id.wm_crop_view)
        val frame = screen.findViewById<FrameOverlayView>(R.id.wm_overlay_view).getFrameRect()
        val w = cropArea.width.toFloat()
        val h = cropArea.height.toFloat()
        // The expected size assumes the 200x300 image is scaled by s to fit the crop area and is
        // centred, then crops the frame to the image's shown bounds and divides by s. Example: for
        // w=480 and h=600, s=min(2.4, 2)=2 and the image spans x 40 to 440; a frame from x 100 to
        // 380 gives (380-100)/2 = 140 pixels.
        val s = min(w / 200, h / 300)
        val expectedW = ((min(frame.right, (w + 200 * s) / 2) - max(frame.left, (w - 200 * s) / 2)) / s).roundToInt()
        val expectedH = ((min(frame.bottom, (h + 300 * s) / 2) - max(frame.top, (h - 300 * s) / 2)) / s).roundToInt()
        screen.findViewById<View>(R.id.wm_iv_corp_complate).performClick()
        val cropped = screen.getPathList()[0]
        assertNotEquals(files[0].path, cropped)
        val bmp = BitmapFactory.decodeFile(cropped)
        // The one-pixel tolerance absorbs rounding between view and image coordinates.
        assertEquals(expectedW.toDouble(), bmp.width.toDouble(), 1.0)
        assertEquals(expectedH.toDouble(), bmp.height.toDouble(), 1.0)
        // Both sides must shrink, so the crop really cut into the picture.
        assertTrue(bmp.width < 200 && bmp.height < 300)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.wm_fl_crop).visibility)

        screen.onBackPressed()
        // Back after editing asks whether to discard; cancelling keeps the preview.
        val ask = ShadowDialog.getLatestDialog() as CustomTwoTextAlertDialog
        assertEquals("返回将放弃已编辑内容，确认返回吗？", ask.findViewById<TextView>(R.id.wm_tip_tv_content).text.toString())
        ask.findViewById<View>(R.id.wm_tip_tv_cancle).performClick()
        // the same dialog shows the retake question next
        tap(screen, R.id.wm_tv_agin_shoot)
        assertEquals("重拍替换将删除当前图片，确定重拍吗？", ask.findViewById<TextView>(R.id.wm_tip_tv_content).text.toString())
        // Confirming the retake opens the camera and finishes the preview.
        ask.findViewById<View>(R.id.wm_tip_tv_confirm).performClick()
        assertEquals(WatermarkCameraActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)

        val single = preview(listOf(files[1]))
        // Deleting the only page finishes the preview.
        single.findViewById<View>(R.id.wm_iv_delete).performClick()
        assertTrue(single.isFinishing)
    }

    /**
     * Opens the watermark input dialog, types the text and confirms through tap(), so the confirm
     * button also passes the throttle.
     */
    private fun enterWatermark(screen: WatermarkPreviewActivity, text: String) {
        tap(screen, R.id.wm_tv_wate_matermark)
        val input = ShadowDialog.getLatestDialog() as WatermarkInputDialog
        assertEquals("添加水印", input.findViewById<TextView>(R.id.tv_title).text.toString())
        input.findViewById<EditText>(R.id.tv_content).setText(text)
        tap(input.findViewById(R.id.tv_confirm))
    }

    @Test
    fun watermarkTextTilesEveryPageAndEmptyTextRestoresThem() {
        // The base colour's red channel is 20, so any pixel with red above 100 can only come from
        // the drawn watermark.
        val base = Color.rgb(20, 60, 120)
        val files = listOf(picture("a.png", 160, 120, base), picture("b.png", 120, 160, base))
        val screen = preview(files)
        enterWatermark(screen, "SAMPLE")
        // Done when the progress dialog is gone and no page path is still an original one, that
        // is, when every page has been replaced by a new file.
        waitUntil("the watermarked pages") { screen.progressDialog == null && screen.editedPhoto?.paths?.none { it in files.map(File::getPath) } == true }
        val pages = screen.getPathList()
        assertEquals(2, pages.toSet().size)
        for (page in pages) {
            val bmp = BitmapFactory.decodeFile(page)
            val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
            assertTrue("text drawn on $page", px.count { Color.red(it) > 100 } > 20)
        }

        // Empty text puts the original files back on every page.
        enterWatermark(screen, "")
        assertEquals(files.map(File::getPath), screen.getPathList())
    }

    @Test
    fun pagesThatFailTheWatermarkKeepTheirOriginalAndTheDialogCloses() {
        val dir = app.getExternalFilesDir(null)
        // too large to pass through uncompressed, so compressing fails; then one that cannot be decoded
        val bad = listOf(File(dir, "big.jpg").apply { writeBytes(ByteArray(200_000)) }, File(dir, "bad.jpg").apply { writeText("not a picture") })
        val screen = preview(bad + picture("a.png", 40, 40, Color.BLUE))
        enterWatermark(screen, "SAMPLE")
        waitUntil("the dialog to close") { screen.progressDialog == null }
        val pages = screen.getPathList()
        // The failed pages keep their original paths in their positions, while the good third page
        // gets a new file.
        assertEquals(bad.map(File::getPath), pages.take(2))
        assertNotEquals(File(dir, "a.png").path, pages[2])
    }

    /**
     * Counts MediaStore rows under DCIM/ plus the app name whose _data file decodes, so a row
     * without a readable file is not counted. The count accumulates across the saves in one test.
     */
    private fun savedRows(): Int = app.contentResolver.query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_data"), "relative_path=?",
        arrayOf("DCIM/" + app.getString(R.string.app_name)), null
    )!!.use { c -> var n = 0; while (c.moveToNext()) if (BitmapFactory.decodeFile(c.getString(0)) != null) n++; n }

    @Test
    fun finishSavesEveryPageAndReportsTheCount() {
        val files = listOf(picture("a.png", 30, 30, Color.RED), picture("b.png", 30, 30, Color.GREEN))
        val all = preview(files)
        tap(all, R.id.wm_ly_complte)
        waitUntil("the save") { ShadowToast.getTextOfLatestToast() == "保存成功" }
        // Both pages saved, so two rows.
        assertEquals(2, savedRows())
        assertTrue(all.isFinishing)

        // gone.png is never written, so only 1 of the 2 pages saves and the total rises from 2 to
        // 3.
        val partly = preview(listOf(files[0], File(files[1].parent, "gone.png")))
        tap(partly, R.id.wm_ly_complte)
        waitUntil("the partial save") { ShadowToast.getTextOfLatestToast() == "部分保存成功 1/2" }
        assertEquals(3, savedRows())

        val none = preview(listOf(File(files[1].parent, "gone.png")))
        tap(none, R.id.wm_ly_complte)
        waitUntil("the failed save") { ShadowToast.getTextOfLatestToast() == "保存失败" }
        // When every page fails, the preview stays open.
        assertFalse(none.isFinishing)

        // Without the extra there is nothing to save, and the toast shows at once, with no wait.
        tap(preview(null), R.id.wm_ly_complte)
        assertEquals("没有可保存的照片", ShadowToast.getTextOfLatestToast())
    }
}

/*
 * Checks the three picture editors and the pickers that lead to them, under Robolectric with
 * native graphics and a FakeMediaStore that setUp installs before each test. The picker lists a
 * camera cell at position 0 and then the gallery pictures. It sends the chosen path and a
 * camera_type to PhotoEditBaseActivity. Type 6 shows the doodle view, 7 the text view and 8 the
 * sticker view. Each editor saves through the store; save() expects exactly one saved entry, with
 * its relative path and bitmap. Several actions take at most one tap per two seconds, so tests
 * that tap twice sleep a little over two seconds between taps.
 */
package com.milavan.hzsc.camera.feature.imagetools

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.TabTestSupport
import com.milavan.hzsc.camera.feature.camera.StandInCamera
import com.milavan.hzsc.camera.feature.imagetools.canvas.PhotoEditBaseActivity
import com.milavan.hzsc.camera.feature.imagetools.canvas.surface.DrawPaintView
import com.milavan.hzsc.camera.feature.imagetools.canvas.surface.EditView
import com.milavan.hzsc.camera.feature.imagetools.canvas.surface.StickerView
import com.milavan.hzsc.camera.feature.imagetools.picker.SelectPictureActivity
import com.milavan.hzsc.camera.feature.imagetools.picker.TakePictureActivity
import common.util.ActivityUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditTest {
    /**
     * Set fresh for each test in setUp; the helpers read its rows and saved entries.
     */
    private lateinit var store: FakeMediaStore
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        store = installMediaStore()
    }

    private fun picker(type: Int): SelectPictureActivity {
        val intent = Intent(app, SelectPictureActivity::class.java).putExtra("camera_type", type)
        val activity = Robolectric.buildActivity(SelectPictureActivity::class.java, intent).setup().get()
        // The picker adds one cell to the gallery rows, the camera cell at position 0. It counts
        // as loaded only when the list holds rows + 1 entries.
        waitFor { activity.pictureList.size == store.rows.size + 1 }
        return activity
    }

    /** The user's way in: the app's start, the image tools tab, the tool's card. */
    private fun pickerFromStart(card: Int): SelectPictureActivity {
        val main = TabTestSupport.startAt(2).get()
        main.findViewById<View>(card).performClick()
        TabTestSupport.idle()
        val activity = TabTestSupport.followStarted(main).get() as SelectPictureActivity
        waitFor { activity.pictureList.size == store.rows.size + 1 }
        return activity
    }

    private fun editor(type: Int, picture: String): PhotoEditBaseActivity {
        val intent = Intent(app, PhotoEditBaseActivity::class.java).putExtra("selected_image", picture).putExtra("camera_type", type)
        // camera_type picks which editing view the activity uses; "selected_image" is the picture
        // path.
        val activity = Robolectric.buildActivity(PhotoEditBaseActivity::class.java, intent).setup().get()
        // Idling runs the work the editor posts while it loads the picture.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun PhotoEditBaseActivity.save(): Bitmap {
        // Clicks save and idles the looper, then expects the success toast, a finishing activity
        // and exactly one store entry.
        findViewById<View>(R.id.camera_tv_save).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(isFinishing)
        // single() fails if the save wrote nothing or wrote more than once.
        val (values, saved) = store.saved().single()
        assertEquals("DCIM/水印相机", values.getAsString("relative_path"))
        return saved!!
    }

    private fun touch(view: View, action: Int, x: Int, y: Int) {
        val t = SystemClock.uptimeMillis()
        // Sends one touch event at view coordinates with no meta state. Coordinates are ints here
        // and are converted to floats for MotionEvent.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x.toFloat(), y.toFloat(), 0))
        // Draws the view after each event, so the stroke's drawing code runs as it would on
        // screen.
        view.drawn()
    }

    /**
     * Draws into a throwaway bitmap the view's size; it fails if the view has zero width or
     * height.
     */
    private fun View.drawn() = draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)))

    @Test
    fun aPictureChosenInTheGridOpensTheEditor() {
        store.addPicture("a.png", 40, 40, Color.RED)
        val chosen = store.addPicture("b.png", 40, 40, Color.BLUE)
        val activity = pickerFromStart(R.id.card_image_text)
        val grid = activity.findViewById<RecyclerView>(R.id.rv_select_picture_recycler)
        val next = activity.findViewById<TextView>(R.id.tv_select_picture_next)
        // Tapping Next with nothing selected only toasts.
        next.performClick()
        assertEquals("请选择一张图片", ShadowToast.getTextOfLatestToast())
        // Position 1 is b.png, the newer picture, because the camera cell comes first. The
        // selection flags therefore read camera, b, a.
        grid.tapChild(1, R.id.iv_flag)
        assertEquals(listOf(false, true, false), activity.pictureList.map { it.isSelected })
        next.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PhotoEditBaseActivity::class.java.name, started.component!!.className)
        assertEquals(chosen, started.getStringExtra("selected_image"))
        // The text card opens the picker with camera_type 7, and the picker passes it on.
        assertEquals(7, started.getIntExtra("camera_type", 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPictureThatFailsTheImageCheckCannotBeSelected() {
        val broken = File(app.cacheDir, "bad.jpg").apply { writeText("no picture") }
        store.addFile(broken, "image/jpeg")
        // The only gallery row, the broken file, sits at position 1 after the camera cell.
        val activity = picker(6)
        activity.findViewById<RecyclerView>(R.id.rv_select_picture_recycler).tapChild(1, R.id.iv_photo)
        assertEquals("该图片显示错误，请选择其他图片", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.pictureList[1].isSelected)
    }

    @Test
    fun theCameraCellTakesAPictureThatGoesStraightToTheEditor() {
        // The picture that the camera screen will return when its shutter is tapped.
        StandInCamera.picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        val activity = picker(8)
        // Position 0 is the camera cell; its mark image starts the camera screen for a result.
        activity.findViewById<RecyclerView>(R.id.rv_select_picture_recycler).tapChild(0, R.id.iv_mark_photo)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(TakePictureActivity::class.java.name, request.intent.component!!.className)
        assertEquals(1001, request.requestCode)
        val camera = Robolectric.buildActivity(TakePictureActivity::class.java, request.intent).setup().get()
        camera.findViewById<TextView>(R.id.tv_take_picture_shutter).performClick()
        waitFor { camera.isFinishing }
        // Hands the camera's result back to the picker, which then opens the editor with the
        // returned imageUri as the selected image.
        shadowOf(activity).receiveResult(request.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PhotoEditBaseActivity::class.java.name, started.component!!.className)
        assertEquals(shadowOf(camera).resultIntent.getStringExtra("imageUri"), started.getStringExtra("selected_image"))
        assertEquals(8, started.getIntExtra("camera_type", 0))
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
    }

    @Test
    fun doodleDrawsStrokesInTheChosenColourAndSaves() {
        val editorActivity = editor(6, store.addPicture("d.png", 200, 100, Color.GRAY))
        val paint = editorActivity.findViewById<DrawPaintView>(R.id.camera_draw_paint_view)
        assertNotNull(paint.cropBitmap)
        // Taps the whole fourth colour cell (id 0 means the cell itself). That sets the pen colour
        // and marks only index 3 selected.
        editorActivity.findViewById<RecyclerView>(R.id.camera_recycler_view3).tapChild(3, 0)
        assertEquals("#71C297", paint.textColor)
        assertEquals(listOf(3), editorActivity.mPaintColorItems.indices.filter { editorActivity.mPaintColorItems[it].isSelected!! })
        // Progress 8 sets the stroke width to 8 dp in pixels.
        editorActivity.findViewById<SeekBar>(R.id.camera_seekbar).progress = 8
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ActivityUtils.dpToPx(8f).toFloat(), paint.strokePaint.strokeWidth)
        val cx = paint.width / 2
        val cy = paint.height / 2
        // An 80 px horizontal stroke through the centre: the centre pixel takes the pen colour,
        // and row 5 near the top stays gray.
        touch(paint, MotionEvent.ACTION_DOWN, cx - 40, cy)
        touch(paint, MotionEvent.ACTION_MOVE, cx + 40, cy)
        touch(paint, MotionEvent.ACTION_UP, cx + 40, cy)
        val saved = editorActivity.save()
        // near allows up to 12 per channel, which absorbs rounding.
        assertTrue(near(Color.parseColor("#71C297"), saved.getPixel(saved.width / 2, saved.height / 2)))
        assertTrue(near(Color.GRAY, saved.getPixel(saved.width / 2, 5)))
    }

    @Test
    fun theEraserButtonTogglesErasing() {
        val editorActivity = editor(6, store.addPicture("e.png", 200, 100, Color.GRAY))
        val paint = editorActivity.findViewById<DrawPaintView>(R.id.camera_draw_paint_view)
        val eraser = editorActivity.findViewById<TextView>(R.id.camera_tv_eraser)
        // The first tap turns erasing on, which gives the pen a transfer mode. The second tap
        // removes it and restores the chosen colour.
        eraser.performClick()
        assertEquals("退出擦除", eraser.text.toString())
        assertNotNull(paint.strokePaint.xfermode)
        eraser.performClick()
        assertEquals("擦除", eraser.text.toString())
        assertNull(paint.strokePaint.xfermode)
        assertEquals(Color.parseColor(paint.textColor), paint.strokePaint.color)
    }

    @Test
    fun textIsPutOnThePictureInTheChosenColourAndSaved() {
        val editorActivity = editor(7, store.addPicture("t.png", 200, 100, Color.GRAY))
        val edit = editorActivity.findViewById<EditView>(R.id.camera_crop_view)
        val input = editorActivity.findViewById<EditText>(R.id.camera_et_text_content)
        // Colour cell 17 holds #7B83D2.
        editorActivity.findViewById<RecyclerView>(R.id.camera_recycler_view).tapChild(17, 0)
        assertEquals("#7B83D2", edit.textColor)
        input.setText("WATERMARK")
        // Confirm copies the input into the text view.
        editorActivity.findViewById<View>(R.id.camera_iv_sure).performClick()
        assertEquals("WATERMARK", edit.text)
        input.setText("")
        Thread.sleep(2100)   // one tap per two seconds
        editorActivity.findViewById<View>(R.id.camera_iv_sure).performClick()
        assertEquals("WATERMARK", edit.text)      // empty input leaves the text
        val saved = editorActivity.save()
        // Counts pixels near the text colour over the whole saved bitmap. More than 20 shows that
        // the text was drawn into the saved picture.
        var coloured = 0
        for (x in 0 until saved.width) for (y in 0 until saved.height) if (near(Color.parseColor("#7B83D2"), saved.getPixel(x, y))) coloured++
        assertTrue(coloured > 20)
    }

    @Test
    fun clearRemovesTheText() {
        val editorActivity = editor(7, store.addPicture("c.png", 200, 100, Color.GRAY))
        val edit = editorActivity.findViewById<EditView>(R.id.camera_crop_view)
        editorActivity.findViewById<EditText>(R.id.camera_et_text_content).setText("abc")
        editorActivity.findViewById<View>(R.id.camera_iv_sure).performClick()
        // Clear empties the text that was confirmed just before.
        editorActivity.findViewById<View>(R.id.camera_iv_clear).performClick()
        assertEquals("", edit.text)
    }

    @Test
    fun upToTenStickersGoOnThePictureAndAreSaved() {
        val editorActivity = editor(8, store.addPicture("s.png", 200, 160, Color.GRAY))
        val stickers = editorActivity.findViewById<StickerView>(R.id.camera_sticker_view)
        val list = editorActivity.findViewById<RecyclerView>(R.id.camera_recycler_view2)
        // Ten taps add ten stickers, and only the newest stays selected.
        for (i in 0 until 10) list.tapChild(i, 0)
        assertEquals(10, stickers.stickers.size)
        assertEquals(listOf(false, false, false, false, false, false, false, false, false, true), stickers.stickers.map { it.selected })
        // The eleventh tap is refused with a toast, and the count stays at 10.
        list.tapChild(10, 0)
        assertEquals("最多添加10张贴图", ShadowToast.getTextOfLatestToast())
        assertEquals(10, stickers.stickers.size)
        val saved = editorActivity.save()
        // The last sticker is drawn on top at the centre, so the saved centre matches the centre
        // pixel of sticker_10. The corner at (3, 3) stays gray.
        val top = BitmapFactory.decodeResource(app.resources, R.mipmap.sticker_10)
        assertTrue(near(top.getPixel(top.width / 2, top.height / 2), saved.getPixel(saved.width / 2, saved.height / 2)))
        assertTrue(near(Color.GRAY, saved.getPixel(3, 3)))
    }

    @Test
    fun aFailedSaveKeepsTheEditForAnotherTry() {
        // One editor of each type, each with its own picture.
        val editors = listOf(6, 7, 8).map { editor(it, store.addPicture("f$it.png", 200, 100, Color.GRAY)) }
        val media = File(app.filesDir, "media").apply { writeText("") }   // the gallery can't take the picture
        for (e in editors) {
            e.findViewById<View>(R.id.camera_tv_save).performClick()
            assertEquals("保存失败了", ShadowToast.getTextOfLatestToast())
            assertFalse(e.isFinishing)
        }
        // With the file gone, the second round of saves succeeds.
        media.delete()
        Thread.sleep(2100)   // one tap per two seconds
        for (e in editors) {
            e.findViewById<View>(R.id.camera_tv_save).performClick()
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
            assertTrue(e.isFinishing)
        }
        // Counts only the entries that hold a bitmap; all three editors must have saved one.
        assertEquals(3, store.saved().count { it.second != null })
    }

    @Test
    fun textAndStickersOnAPictureThatDoesNotDecode() {
        val broken = File(store.addPicture("broken.png", 200, 100, Color.GRAY))
        val png = broken.readBytes()
        // Finds the offset of the four bytes "IDAT"; first() throws if the PNG has none.
        val idat = (0 until png.size - 4).first { String(png, it, 4) == "IDAT" }
        broken.writeBytes(png.also { it[idat + 4] = 0; it[idat + 5] = 0 })   // its pixel data is damaged
        val text = editor(7, broken.path)
        val edit = text.findViewById<EditView>(R.id.camera_crop_view)
        // The damaged data does not decode, so the text view has no source bitmap.
        assertNull(edit.sourceBitmap)
        text.findViewById<EditText>(R.id.camera_et_text_content).setText("abc")
        text.findViewById<View>(R.id.camera_iv_sure).performClick()
        // Drawing with no source bitmap must not throw; the same holds for the sticker view below.
        edit.drawn()
        val sticker = editor(8, broken.path)
        sticker.findViewById<RecyclerView>(R.id.camera_recycler_view2).tapChild(0, 0)
        sticker.findViewById<StickerView>(R.id.camera_sticker_view).drawn()
        // Each of the three editor types fails to save this picture and shows the failure toast.
        for (e in listOf(text, sticker, editor(6, broken.path))) {
            e.findViewById<View>(R.id.camera_tv_save).performClick()
            assertEquals("保存失败了", ShadowToast.getTextOfLatestToast())
        }
    }
}

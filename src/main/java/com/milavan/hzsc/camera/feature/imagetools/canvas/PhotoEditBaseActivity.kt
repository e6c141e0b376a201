/*
 * Runs a one-image editing screen whose mode comes from the "camera_type" intent extra: text
 * overlay, sticker layer, or freehand paint layer over the selected image. initData reads the mode
 * and image path and stops if the image checker returns a message. In watermark mode it hands the
 * image to the watermark preview and closes. Otherwise it wires the save, confirm, clear and back
 * controls, then shows only the surface view, bottom panel and color or sticker list that mode
 * uses. Each surface view gets the image path in a posted runnable. Selection state for the
 * palette lives in the shared color beans.
 */
package com.milavan.hzsc.camera.feature.imagetools.canvas

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import common.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding.view.RxView
import com.milavan.hzsc.camera.R
import com.app.photo.editor.camera.sticker.ui.adapter.PaintColorAdapter
import com.app.photo.editor.camera.sticker.ui.adapter.StickerAdapter
import com.app.photo.editor.camera.sticker.ui.adapter.TextColorAdapter
import com.app.photo.editor.camera.sticker.ui.bean.StickerBean
import com.app.photo.editor.camera.sticker.ui.bean.TextColorBean
import com.milavan.hzsc.camera.feature.imagetools.canvas.surface.DrawPaintView
import com.milavan.hzsc.camera.feature.imagetools.canvas.surface.EditView
import com.milavan.hzsc.camera.feature.imagetools.canvas.surface.StickerView
import app.app.media.media.gallery.util.image.ImageChecker
import app.core.common.util.module.edit.image.tools.ImageSaveUtils
import com.milavan.hzsc.camera.feature.imagetools.kit.ImageToolsBaseActivity
import com.milavan.hzsc.camera.feature.imagetools.mark.WatermarkPreviewActivity
import com.milavan.hzsc.camera.feature.imagetools.mark.model.WatermarkPhoto
import com.milavan.hzsc.camera.feature.imagetools.round.RoundTextView
import app.camera.core.common.util.ClickActions
import com.milavan.hzsc.camera.utils.StatusBarUtils

import org.jetbrains.anko.sdk27.coroutines.onSeekBarChangeListener
import photo.app.module.editor.ui.page.listener.StrokeWidthChangeHandler

import java.util.concurrent.TimeUnit

class PhotoEditBaseActivity : ImageToolsBaseActivity() {
    /**
     * Overwritten from the intent in initData and read again at click time by the confirm and
     * clear handlers and by applyCropSettings, so it must be set before any of them run.
     */
    var cameraType = CUSTOM_CROP
    var imagePath: String = ""
    /**
     * Palette used by both the text color list and the paint color list; click handlers flip
     * isSelected on these beans in place, so exactly one item should carry true at a time,
     * starting with the first.
     */
    val mPaintColorItems = mutableListOf<TextColorBean>()
    /**
     * Thirty drawable resource ids for the sticker list; onStickerItemClick casts adapter data
     * back to Int, so this list must hold only resource ids.
     */
    val mStickerIds = mutableListOf<Int>()

    /**
     * Mode values compared against the "camera_type" extra; in initData, 6, 7 and 8 each configure
     * a panel and 9 redirects. CUSTOM_CROP is the fallback and matches no branch, so the layout's
     * default visibilities stay as they are.
     */
    companion object {
        const val CUSTOM_CROP = 1
        const val CUSTOM_PAINT = 6
        const val CUSTOM_TEXT = 7
        const val CUSTOM_STICKER = 8
        const val CUSTOM_WATERMARK = 9
    }

    /**
     * Runs at construction, before onCreate, so both lists are filled by the time initData passes
     * them to the adapters.
     */
    init {
        mPaintColorItems.add(TextColorBean(true, "#ffffff"))
        mPaintColorItems.add(TextColorBean(false, "#FF9C8D"))
        mPaintColorItems.add(TextColorBean(false, "#FF7C4A"))
        mPaintColorItems.add(TextColorBean(false, "#71C297"))
        mPaintColorItems.add(TextColorBean(false, "#5FCAF9"))
        mPaintColorItems.add(TextColorBean(false, "#BF87A7"))
        mPaintColorItems.add(TextColorBean(false, "#C3528C"))
        mPaintColorItems.add(TextColorBean(false, "#008EC7"))
        mPaintColorItems.add(TextColorBean(false, "#7BB7D2"))
        mPaintColorItems.add(TextColorBean(false, "#FF9E6B"))
        mPaintColorItems.add(TextColorBean(false, "#6CC5BD"))
        mPaintColorItems.add(TextColorBean(false, "#DFB9CB"))
        mPaintColorItems.add(TextColorBean(false, "#FFC7A6"))
        mPaintColorItems.add(TextColorBean(false, "#D2A351"))
        mPaintColorItems.add(TextColorBean(false, "#ABE5E5"))
        mPaintColorItems.add(TextColorBean(false, "#F0E8D6"))
        mPaintColorItems.add(TextColorBean(false, "#007E81"))
        mPaintColorItems.add(TextColorBean(false, "#7B83D2"))
        mStickerIds.add(R.mipmap.sticker_1)
        mStickerIds.add(R.mipmap.sticker_2)
        mStickerIds.add(R.mipmap.sticker_3)
        mStickerIds.add(R.mipmap.sticker_4)
        mStickerIds.add(R.mipmap.sticker_5)
        mStickerIds.add(R.mipmap.sticker_6)
        mStickerIds.add(R.mipmap.sticker_7)
        mStickerIds.add(R.mipmap.sticker_8)
        mStickerIds.add(R.mipmap.sticker_9)
        mStickerIds.add(R.mipmap.sticker_10)
        mStickerIds.add(R.mipmap.sticker_11)
        mStickerIds.add(R.mipmap.sticker_12)
        mStickerIds.add(R.mipmap.sticker_13)
        mStickerIds.add(R.mipmap.sticker_14)
        mStickerIds.add(R.mipmap.sticker_15)
        mStickerIds.add(R.mipmap.sticker_16)
        mStickerIds.add(R.mipmap.sticker_17)
        mStickerIds.add(R.mipmap.sticker_18)
        mStickerIds.add(R.mipmap.sticker_19)
        mStickerIds.add(R.mipmap.sticker_20)
        mStickerIds.add(R.mipmap.sticker_21)
        mStickerIds.add(R.mipmap.sticker_22)
        mStickerIds.add(R.mipmap.sticker_23)
        mStickerIds.add(R.mipmap.sticker_24)
        mStickerIds.add(R.mipmap.sticker_25)
        mStickerIds.add(R.mipmap.sticker_26)
        mStickerIds.add(R.mipmap.sticker_27)
        mStickerIds.add(R.mipmap.sticker_28)
        mStickerIds.add(R.mipmap.sticker_29)
        mStickerIds.add(R.mipmap.sticker_30)
    }

    override fun getLayoutId(): Int = R.layout.camera_activity_photo_edit

    /**
     * Left empty; all view setup happens in initData because it depends on the intent extras.
     */
    override fun initView() {}

    override fun initData(savedInstanceState: Bundle?) {
        val topLayout = findViewById<RelativeLayout>(R.id.camera_rl_top)
        // Pads the top bar by the status bar height and switches the status bar to dark icons for
        // a light background.
        StatusBarUtils.setTopPadding(this@PhotoEditBaseActivity, topLayout)
        StatusBarUtils.setLightStatusBar(this@PhotoEditBaseActivity, true)

        cameraType = intent.getIntExtra("camera_type", CUSTOM_CROP)
        imagePath = intent.getStringExtra("selected_image") ?: ""
        // A non-null result is a message to show; the activity then finishes and returns early so
        // no listeners or panels are set up for a rejected image.
        ImageChecker.checkImage(imagePath)
            ?.let { message ->
                ActivityUtils.showToast(message)
                finish()
                // finish() does not stop this method, so the explicit return is what prevents the
                // rest of initData from running.
                return
            }
        // Watermark mode never shows this screen: it wraps the single path in a list, builds a
        // title from the label plus the formatted current time, and forwards to the preview before
        // finishing.
        if (cameraType == CUSTOM_WATERMARK) {
            val timeMillis = System.currentTimeMillis()
            val photo = WatermarkPhoto(
                arrayListOf(imagePath),
                "添加水印" + ActivityUtils.formatTime(timeMillis),
                timeMillis
            )
            startActivity(
                Intent(this@PhotoEditBaseActivity, WatermarkPreviewActivity::class.java)
                    .putExtra("watermark_photos", photo)
            )
            finish()
            return
        }

        // Saving runs only through the storage permission check, which is given a SaveCropAction
        // bound to this activity; the save itself is not done here.
        val onSaveClick = object : ClickActions.OnEvent {
            override fun onEventClick() {
                ActivityUtils.checkStoragePermission(this@PhotoEditBaseActivity, SaveCropAction(this@PhotoEditBaseActivity))
            }
        }
        // Ignore repeated clicks within two seconds
        RxView.clicks(findViewById<RoundTextView>(R.id.camera_tv_save))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { onSaveClick.onEventClick() }

        // Confirm only acts in text mode. Empty input is ignored, so the overlay keeps its
        // previous text instead of being set to blank.
        val onSureClick = object : ClickActions.OnEvent {
            override fun onEventClick() {
                if (cameraType == CUSTOM_TEXT) {
                    val content = findViewById<EditText>(R.id.camera_et_text_content).text.toString()
                    if (content.isNotEmpty()) {
                        findViewById<EditView>(R.id.camera_crop_view).setText(content)
                    }
                }
            }
        }
        RxView.clicks(findViewById<ImageView>(R.id.camera_iv_sure))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { onSureClick.onEventClick() }

        // Clearing is gated on the input field, not the overlay. When the field has text, the
        // overlay text is emptied, its layout is reset and it is redrawn; the field's own contents
        // are left untouched.
        val onClearClick = object : ClickActions.OnEvent {
            override fun onEventClick() {
                if (cameraType == CUSTOM_TEXT) {
                    val content = findViewById<EditText>(R.id.camera_et_text_content).text.toString()
                    if (content.isNotEmpty()) {
                        val cropView = findViewById<EditView>(R.id.camera_crop_view)
                        cropView.text = ""
                        cropView.resetLayout()
                        cropView.invalidate()
                    }
                }
            }
        }
        RxView.clicks(findViewById<ImageView>(R.id.camera_iv_clear))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { onClearClick.onEventClick() }

        // Back finishes directly without a save path; the view argument is not used by
        // onBackClicked.
        findViewById<ImageView>(R.id.camera_iv_back).setOnClickListener { onBackClicked(this@PhotoEditBaseActivity, it) }

        // Each branch makes one surface view and its bottom panel visible and hides the other two
        // pairs, sets the title, and fills that mode's list.
        when (cameraType) {
            CUSTOM_TEXT -> {
                findViewById<RelativeLayout>(R.id.camera_rl_bottom_1).visibility = View.VISIBLE
                findViewById<EditView>(R.id.camera_crop_view).visibility = View.VISIBLE
                findViewById<StickerView>(R.id.camera_sticker_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.camera_rl_bottom_2).visibility = View.GONE
                findViewById<DrawPaintView>(R.id.camera_draw_paint_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.camera_rl_bottom_3).visibility = View.GONE
                findViewById<TextView>(R.id.camera_tv_title).text = "图文合体"
                // Posted so the edit type and image path are applied after initData returns and
                // the view has been attached, rather than during setup.
                findViewById<EditView>(R.id.camera_crop_view).post { applyCropSettings(this@PhotoEditBaseActivity) }
                val layoutManager = LinearLayoutManager(this@PhotoEditBaseActivity)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.camera_recycler_view).layoutManager = layoutManager
                val adapter = TextColorAdapter()
                findViewById<RecyclerView>(R.id.camera_recycler_view).adapter = adapter
                // Passes this activity in explicitly so the handler looks up views through it.
                adapter.setOnItemClickListener { a, v, p -> onCropColorItemClick(this@PhotoEditBaseActivity, a, v, p) }
                adapter.setNewInstance(mPaintColorItems)
            }
            CUSTOM_STICKER -> {
                findViewById<RelativeLayout>(R.id.camera_rl_bottom_1).visibility = View.GONE
                findViewById<EditView>(R.id.camera_crop_view).visibility = View.GONE
                findViewById<StickerView>(R.id.camera_sticker_view).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.camera_rl_bottom_2).visibility = View.VISIBLE
                findViewById<DrawPaintView>(R.id.camera_draw_paint_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.camera_rl_bottom_3).visibility = View.GONE
                findViewById<TextView>(R.id.camera_tv_title).text = "图片贴图"
                // Deferred like the text branch, so the sticker view receives the image path only
                // after setup completes.
                findViewById<StickerView>(R.id.camera_sticker_view).post { onStickerPost(this@PhotoEditBaseActivity) }
                val layoutManager2 = LinearLayoutManager(this@PhotoEditBaseActivity)
                layoutManager2.orientation = LinearLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.camera_recycler_view2).layoutManager = layoutManager2
                val adapter2 = StickerAdapter()
                findViewById<RecyclerView>(R.id.camera_recycler_view2).adapter = adapter2
                adapter2.setOnItemClickListener { a, v, p -> onStickerItemClick(this@PhotoEditBaseActivity, a, v, p) }
                adapter2.setNewInstance(mStickerIds)
            }
            CUSTOM_PAINT -> {
                findViewById<RelativeLayout>(R.id.camera_rl_bottom_1).visibility = View.GONE
                findViewById<EditView>(R.id.camera_crop_view).visibility = View.GONE
                findViewById<StickerView>(R.id.camera_sticker_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.camera_rl_bottom_2).visibility = View.GONE
                findViewById<DrawPaintView>(R.id.camera_draw_paint_view).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.camera_rl_bottom_3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.camera_tv_title).text = "图片涂鸦"
                findViewById<DrawPaintView>(R.id.camera_draw_paint_view).post { initDrawPaintView(this@PhotoEditBaseActivity) }
                // Progress changes from the stroke width slider are forwarded to
                // StrokeWidthChangeHandler, which is built with this activity.
                findViewById<SeekBar>(R.id.camera_seekbar).onSeekBarChangeListener {
                    onProgressChanged(StrokeWidthChangeHandler(this@PhotoEditBaseActivity))
                }
                findViewById<TextView>(R.id.camera_tv_eraser).setOnClickListener { onEraserClick(this@PhotoEditBaseActivity, it) }
                // With two spans and horizontal orientation the spans become rows, so the 18
                // palette colors lay out as 2 rows of 9 columns that scroll sideways.
                val layoutManager3 = GridLayoutManager(this@PhotoEditBaseActivity, 2)
                layoutManager3.orientation = LinearLayoutManager.HORIZONTAL
                findViewById<RecyclerView>(R.id.camera_recycler_view3).layoutManager = layoutManager3
                val adapter3 = PaintColorAdapter()
                findViewById<RecyclerView>(R.id.camera_recycler_view3).adapter = adapter3
                adapter3.setOnItemClickListener { a, v, p -> onPaintColorItemClick(this@PhotoEditBaseActivity, a, v, p) }
                adapter3.setNewInstance(mPaintColorItems)
            }
        }
    }

    private fun initDrawPaintView(activity: PhotoEditBaseActivity) {
        activity.findViewById<DrawPaintView>(R.id.camera_draw_paint_view).setImgUris(activity.imagePath)
    }

    /**
     * The button label itself is the toggle state. The erase label switches the stroke paint to
     * DST_OUT, so strokes remove already drawn pixels. The exit label restores normal drawing. Any
     * other label leaves everything unchanged.
     */
    private fun onEraserClick(activity: PhotoEditBaseActivity, v: View) {
        if (activity.findViewById<TextView>(R.id.camera_tv_eraser).text == "擦除") {
            activity.findViewById<DrawPaintView>(R.id.camera_draw_paint_view).strokePaint.xfermode =
                PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            activity.findViewById<TextView>(R.id.camera_tv_eraser).text = "退出擦除"
        } else if (activity.findViewById<TextView>(R.id.camera_tv_eraser).text == "退出擦除") {
            val view = activity.findViewById<DrawPaintView>(R.id.camera_draw_paint_view)
            // The stroke color is reapplied from the view's textColor string, which setTextColor
            // updates from palette clicks, so leaving erase mode returns to the last picked color.
            view.strokePaint.color = Color.parseColor(view.textColor)
            // Clearing the xfermode returns strokes to normal source-over drawing.
            view.strokePaint.xfermode = null
            activity.findViewById<TextView>(R.id.camera_tv_eraser).text = "擦除"
        }
    }

    private fun onBackClicked(activity: PhotoEditBaseActivity, view: View) {
        activity.finish()
    }

    /**
     * Single-select rule: tapping the item already selected does nothing. Otherwise every flag is
     * cleared, the tapped item is marked, and its hex string goes to the paint view. For example,
     * with item 0 selected, tapping position 3 clears 0 and applies "#71C297". A null isSelected
     * throws at the !! check.
     */
    private fun onPaintColorItemClick(activity: PhotoEditBaseActivity, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val colorItem = adapter.data[position] as TextColorBean
        if (!colorItem.isSelected!!) {
            for (i in adapter.data) {
                (i as TextColorBean).isSelected = false
            }
            colorItem.isSelected = true
            activity.findViewById<DrawPaintView>(R.id.camera_draw_paint_view).setTextColor(colorItem.color)
            // A full refresh is needed because both the old and the new selected rows change their
            // look.
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Same single-select rule as the paint palette, but the chosen hex string goes to the text
     * overlay view.
     */
    private fun onCropColorItemClick(activity: PhotoEditBaseActivity, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val colorItem = adapter.data[position] as TextColorBean
        if (!colorItem.isSelected!!) {
            for (i in adapter.data) {
                (i as TextColorBean).isSelected = false
            }
            colorItem.isSelected = true
            activity.findViewById<EditView>(R.id.camera_crop_view).setTextColor(colorItem.color)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The edit type is set from cameraType before the image path is handed over, matching the
     * order the overlay view is given its settings.
     */
    private fun applyCropSettings(activity: PhotoEditBaseActivity) {
        activity.findViewById<EditView>(R.id.camera_crop_view).setEditType(activity.cameraType)
        activity.findViewById<EditView>(R.id.camera_crop_view).setImgUris(activity.imagePath)
    }

    /**
     * Adds the tapped sticker centered on the view as the only selected sticker, up to a cap of
     * 10; at 10 or more, nothing is added and a toast is shown.
     */
    private fun onStickerItemClick(activity: PhotoEditBaseActivity, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val resId = adapter.data[position] as Int
        val stickerView = activity.findViewById<StickerView>(R.id.camera_sticker_view)
        var success = false
        if (stickerView.stickers.size < 10) {
            // Existing stickers are deselected first so that only the new one carries the
            // selection.
            for (i in stickerView.stickers) {
                i.selected = false
            }
            val sticker = StickerBean()
            sticker.resId = resId
            val bmp = BitmapFactory.decodeResource(stickerView.context.resources, resId)
                .copy(Bitmap.Config.ARGB_8888, true)
            sticker.bitmap = bmp
            sticker.x = stickerView.viewWidth / 2
            sticker.y = stickerView.viewHeight / 2
            sticker.rotation = 0
            // Integer halves center the bitmap. For a 1080x1440 view and a 200x100 bitmap, bounds
            // are (440, 670, 640, 770). Odd sizes truncate, so a width of 201 still spans 200
            // pixels.
            val paddingLeft = (stickerView.viewWidth / 2 - bmp.width / 2).toFloat()
            val paddingTop = (stickerView.viewHeight / 2 - bmp.height / 2).toFloat()
            val paddingRight = (stickerView.viewWidth / 2 + bmp.width / 2).toFloat()
            val paddingBottom = (stickerView.viewHeight / 2 + bmp.height / 2).toFloat()
            sticker.bounds = RectF(paddingLeft, paddingTop, paddingRight, paddingBottom)
            // The handle rect is a square of side twice handleRadius centered on the bounds'
            // bottom-right corner. In the example above it runs from (640-r, 770-r) to (640+r,
            // 770+r).
            val left = stickerView.viewWidth / 2 + bmp.width / 2 - stickerView.handleRadius
            val top = stickerView.viewHeight / 2 + bmp.height / 2 - stickerView.handleRadius
            val right = stickerView.viewWidth / 2 + bmp.width / 2 + stickerView.handleRadius
            val bottom = stickerView.viewHeight / 2 + bmp.height / 2 + stickerView.handleRadius
            sticker.rect = Rect(left, top, right, bottom)
            sticker.selected = true
            stickerView.stickers.add(sticker)
            // invalidate triggers a redraw so the new sticker appears right away.
            stickerView.invalidate()
            success = true
        }
        if (!success) {
            ActivityUtils.showToast("最多添加10张贴图")
        }
    }

    private fun onStickerPost(activity: PhotoEditBaseActivity) {
        activity.findViewById<StickerView>(R.id.camera_sticker_view).setImgUris(activity.imagePath)
    }

    /**
     * Returns true only when the save returns a non-null, non-empty location.
     */
    fun saveToGallery(bitmap: Bitmap): Boolean {
        // This activity is passed as the context; the returned location string is checked only for
        // null or empty, not opened or verified.
        val savedLocation = ImageSaveUtils.saveBitmap(bitmap, this)
        return savedLocation != null && !savedLocation.isEmpty()
    }
}

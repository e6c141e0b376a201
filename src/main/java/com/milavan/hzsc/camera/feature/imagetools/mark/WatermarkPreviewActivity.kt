/*
 * Shows the photos passed in by Intent in a ViewPager2 and lets the user page through them,
 * delete, crop, re-shoot, add a text watermark and save them to the album. The path list lives in
 * originalPhoto, with editedPhoto as an optional parallel copy. getPathList reads editedPhoto
 * first, so delete and crop change the same index in both lists to keep them aligned. initData
 * must run first: it fills the adapter and wires every button. Crop and watermark results are
 * written as JPEG files into the pictures cache directory, and saving hands the current path list
 * to SaveToAlbumTask on a new thread, guarded by isSaving.
 */
package com.milavan.hzsc.camera.feature.imagetools.mark

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.ExifInterface
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.jakewharton.rxbinding.view.RxView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.imagetools.kit.ImageToolsBaseActivity
import com.milavan.hzsc.camera.feature.imagetools.mark.model.WatermarkPhoto
import com.milavan.hzsc.camera.feature.imagetools.mark.surface.FrameOverlayView
import com.milavan.hzsc.camera.feature.imagetools.mark.surface.PhotoCropView

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

import watermark.app.camera.feature.mark.ui.callback.SaveToAlbumTask
import app.watermark.camera.feature.imagetools.mark.listener.PreviewInputListener
import app.main.feature.tools.home.page.adapter.image.PreviewImageAdapter
import app.main.module.camera.ui.view.dialog.common.WatermarkInputDialog
import app.main.module.camera.ui.view.dialog.common.CustomTwoTextAlertDialog
import app.core.common.util.module.edit.image.tools.ImageSaveUtils
import com.milavan.hzsc.camera.utils.StatusBarUtils
import common.util.AppInfo
import common.util.ActivityUtils

/**
 * Layout and setup come from ImageToolsBaseActivity overrides, and all wiring happens in initData
 * while initView stays empty.
 */
class WatermarkPreviewActivity : ImageToolsBaseActivity() {

    /**
     * Filled once from the Intent extra; delete and crop then change its paths list in place.
     */
    var originalPhoto: WatermarkPhoto? = null
    /**
     * When non-null it takes precedence in getPathList, so it drives paging, cropping and the list
     * that is saved.
     */
    var editedPhoto: WatermarkPhoto? = null  // 带水印的临时副本（用于保存）

    /**
     * One dialog is shared by the re-shoot and exit prompts; each opener rewrites its text and
     * confirmCallback before show, so the last opener decides what confirm does.
     */
    var mDialog: CustomTwoTextAlertDialog? = null
    /**
     * Created on the first watermark tap and reused afterwards.
     */
    var mSheetDialog: WatermarkInputDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_watermark_preview

    override fun initView() {}

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.setTopPadding(this, findViewById<RelativeLayout>(R.id.wm_rl_top))
        StatusBarUtils.setLightStatusBar(this, true)
        // 从 Intent 获取传入的原始数据
        @Suppress("DEPRECATION")
        originalPhoto = intent?.getParcelableExtra("watermark_photos")
        // Without the extra no adapter is attached and the pager stays empty; the adapter gets its
        // own ArrayList copy rather than the photo's list, which delete later changes.
        originalPhoto?.let {
            findViewById<ViewPager2>(R.id.wm_imgs_viewpager).adapter = adapterLazy.value
            adapterLazy.value.setNewInstance(ArrayList(it.paths ?: emptyList()))
            // Starts on the first page: with 3 paths the counter reads 1/3 and the previous arrow
            // is disabled.
            updatePageNumber(0, it.paths?.size ?: 0)
            updateNavButtons(0, it.paths?.size ?: 0)
        }

        findViewById<ViewPager2>(R.id.wm_imgs_viewpager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // The size is read again on every page change because deletes shrink the list.
                    val size = getPathList().size
                    updatePageNumber(position, size)
                    updateNavButtons(position, size)
                }
            })

        findViewById<ImageView>(R.id.wm_iv_back)
            .setOnClickListener(this::onBackClick)
        findViewById<ImageView>(R.id.wm_iv_back_photo)
            .setOnClickListener(this::onPrevClick)
        findViewById<ImageView>(R.id.wm_iv_next_photo)
            .setOnClickListener(this::onNextClick)
        findViewById<ImageView>(R.id.wm_iv_delete)
            .setOnClickListener(this::onDeleteClick)

        // 裁剪入口
        RxView.clicks(findViewById<TextView>(R.id.wm_tv_corp_photo))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                // throttleFirst lets only the first click in each 2-second window through, so a
                // double tap opens the crop panel once.
                showCropView(true)
            }

        // 裁剪栏按钮
        findViewById<ImageView>(R.id.wm_iv_corp_colse)
            .setOnClickListener(this::onCropCloseClick)
        findViewById<ImageView>(R.id.wm_iv_corp_complate)
            .setOnClickListener(this::onCropConfirmClick)

        // 重拍
        RxView.clicks(findViewById<TextView>(R.id.wm_tv_agin_shoot))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                if (mDialog == null)
                    mDialog = CustomTwoTextAlertDialog(
                        this,
                        "重拍替换",
                        "重拍替换将删除当前图片，确定重拍吗？"
                    )
                mDialog!!.update("重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
                // Confirm opens the camera screen and finishes this one, dropping the current
                // photos.
                mDialog!!.confirmCallback = {
                    startActivity(Intent(this, WatermarkCameraActivity::class.java))
                    finish()
                }
                mDialog!!.show()
            }

        // 水印
        RxView.clicks(findViewById<TextView>(R.id.wm_tv_wate_matermark))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                if (mSheetDialog == null) mSheetDialog = WatermarkInputDialog(this)
                // The listener is assigned again on every tap and receives this activity.
                mSheetDialog!!.listener =
                    PreviewInputListener(this)
                mSheetDialog!!.show()
            }

        // 完成与保存
        RxView.clicks(findViewById<LinearLayout>(R.id.wm_ly_complte))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                val imgs = getPathList()
                // With no paths nothing is started and only a toast is shown.
                if (imgs.isEmpty()) {
                    AppInfo.showToast("没有可保存的照片")
                    return@subscribe
                }
                // Only this handler sets isSaving; until it goes back to false, later taps return
                // here without starting another save.
                if (isSaving) return@subscribe
                isSaving = true
                showProgressDialog(R.string.app_name)
                // The save runs on a plain new thread with the path list captured at tap time.
                thread(block = SaveToAlbumTask(this, imgs))
            }
    }

    // ---------- 点击事件 ----------

    private fun onBackClick(v: View) {
        showExitDialog()
    }

    /**
     * The back key goes through the same confirm dialog instead of finishing at once.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    private fun onPrevClick(v: View) {
        // Bounds checks make taps on the first or last page do nothing.
        if (findViewById<ViewPager2>(R.id.wm_imgs_viewpager).currentItem > 0)
            findViewById<ViewPager2>(R.id.wm_imgs_viewpager).setCurrentItem(
                findViewById<ViewPager2>(R.id.wm_imgs_viewpager).currentItem - 1)
    }

    private fun onNextClick(v: View) {
        if (findViewById<ViewPager2>(R.id.wm_imgs_viewpager).currentItem < getPathList().size - 1)
            findViewById<ViewPager2>(R.id.wm_imgs_viewpager).setCurrentItem(
                findViewById<ViewPager2>(R.id.wm_imgs_viewpager).currentItem + 1)
    }

    private fun onDeleteClick(v: View) {
        // The index is read before any change so both lists lose the same entry.
        val idx = findViewById<ViewPager2>(R.id.wm_imgs_viewpager).currentItem

        // 删除原始数据
        originalPhoto?.let { photo ->
            val arr = photo.paths
            // An index past the end of the list leaves everything unchanged.
            if (arr != null && idx < arr.size) {
                arr.removeAt(idx)
                // 同步清理临时副本（如果有）
                editedPhoto?.let { edited ->
                    edited.paths?.let { editedArr ->
                        if (idx < editedArr.size) editedArr.removeAt(idx)
                    }
                }

                // 刷新 UI
                val remaining = ArrayList(getPathList())
                // The adapter gets a fresh copy of getPathList, so it shows editedPhoto's list
                // when that exists.
                adapterLazy.value.setNewInstance(remaining)
                // Deleting the last remaining photo closes the screen.
                if (remaining.isEmpty()) {
                    finish()
                    return
                }
                // Clamp to the new last page: deleting index 2 of 3 leaves 2 paths, so newIdx =
                // min(2, 1) = 1 and the counter reads 2/2.
                val newIdx = minOf(idx, remaining.size - 1)
                updatePageNumber(newIdx, remaining.size)
                updateNavButtons(newIdx, remaining.size)
            }
        }
    }

    // ---------- 裁剪逻辑 ----------

    fun showCropView(show: Boolean) {
        // The preview area, page indicator and bottom bar swap places with the crop frame and crop
        // toolbar.
        if (show) {
            findViewById<FrameLayout>(R.id.wm_fy_imags).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.wm_ly_selector_index).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.wm_ly_buttom).setVisibility(View.GONE)
            findViewById<FrameLayout>(R.id.wm_fl_crop).setVisibility(View.VISIBLE)
            findViewById<RelativeLayout>(R.id.wm_ry_corp).setVisibility(View.VISIBLE)
            val pos = findViewById<ViewPager2>(R.id.wm_imgs_viewpager).getCurrentItem()
            // getOrNull yields null when the pager index is outside the list.
            val path = getPathList().getOrNull(pos)
            findViewById<PhotoCropView>(R.id.wm_crop_view).setFilePath(path)
        } else {
            findViewById<FrameLayout>(R.id.wm_fy_imags).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.wm_ly_selector_index).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.wm_ly_buttom).setVisibility(View.VISIBLE)
            findViewById<FrameLayout>(R.id.wm_fl_crop).setVisibility(View.GONE)
            findViewById<RelativeLayout>(R.id.wm_ry_corp).setVisibility(View.GONE)
            findViewById<PhotoCropView>(R.id.wm_crop_view).setFilePath(null)
        }
    }

    private fun onCropConfirmClick(v: View) {
        // The overlay's frame rectangle sets the area that is cut out of the image.
        val frameRect = findViewById<FrameOverlayView>(R.id.wm_overlay_view).getFrameRect()
        val cropView = findViewById<PhotoCropView>(R.id.wm_crop_view)
        val cropped = cropView.crop(frameRect)
        // A null crop replaces nothing, but the panel still closes below.
        if (cropped != null) {
            val outDir = ImageSaveUtils.getPicturesCacheDir(this)
            if (!outDir.exists()) outDir.mkdirs()
            val out = File(outDir, System.currentTimeMillis().toString() + ".jpg")
            if (saveBitmap(cropped, out)) {
                cropped.recycle()
                // The current page is the index replaced in both lists, so a later save uses the
                // cropped file.
                val pos = findViewById<ViewPager2>(R.id.wm_imgs_viewpager).getCurrentItem()
                // 同步更新到原始数据
                originalPhoto?.let { photo ->
                    photo.paths?.set(pos, out.absolutePath)
                }
                // 同步更新到 editedPhoto，避免保存时用到旧图
                editedPhoto?.let { edited ->
                    edited.paths?.let { arr ->
                        if (pos < arr.size) {
                            arr[pos] = out.absolutePath
                        }
                    }
                }
                // Only the changed page is redrawn.
                adapterLazy.value.notifyItemChanged(pos)
            }
        }
        // Runs on every path, success or not.
        showCropView(false)
    }

    private fun onCropCloseClick(v: View) {
        showCropView(false)
    }

    // ---------- 水印逻辑 ----------

    /**
     * 在图片上斜向平铺文字水印，保存为新文件并替换 editedPhoto 中对应位置的路径。
     */
    fun addTextWatermark(bitmap: Bitmap, text: String, index: Int): Boolean {
        val width = bitmap.width
        var height = bitmap.height
        // Falls back to ARGB_8888 when the source reports no config.
        val config = bitmap.config ?: Bitmap.Config.ARGB_8888
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.parseColor("#BFBFBF")
        paint.textSize = AppInfo.dp2px(14f)
        paint.isAntiAlias = true
        // A mutable copy is needed because the canvas draws into it.
        val watermarked = bitmap.copy(config, true)
        val canvas = Canvas(watermarked)
        canvas.save()
        // Rotation is about the top-left corner, so the text rows run diagonally up to the right.
        canvas.rotate(-30f)
        val textWidth = paint.measureText(text)
        // The gap comes from the original height, before the adjustment below.
        val lineGap = height / 10
        // Example: a 1000x800 bitmap gives lineGap 80 and height becomes 1000; y takes 80, 240,
        // 400, 560, 720, 880 and stops at 1040, so 6 rows are drawn.
        if (height <= width) {
            height = width
        }
        var y = lineGap
        var row = 0
        while (y <= height) {
            // 奇数行错开半个间隔
            var x = (row % 2) * textWidth - width
            while (x < width) {
                canvas.drawText(text, x, y.toFloat(), paint)
                x += 2 * textWidth
            }
            // Rows are lineGap + 80 pixels apart.
            y += lineGap + 80
            row++
        }
        bitmap.recycle()
        canvas.restore()
        if (watermarked != null) {
            bitmap.recycle()
            val outDir = ImageSaveUtils.getPicturesCacheDir(this)
            if (!outDir.exists()) outDir.mkdirs()
            // The index is part of the name so files written for different pages in the same
            // millisecond differ.
            val out = File(outDir, System.currentTimeMillis().toString() + "_" + index + ".jpg")
            if (saveBitmap(watermarked, out)) {
                // Only editedPhoto is updated; when it is null the file is still written and true
                // is returned.
                editedPhoto?.paths?.set(index, out.absolutePath)
                watermarked.recycle()
                return true
            }
            watermarked.recycle()
        }
        // Reached when writing the JPEG fails.
        return false
    }

    /**
     * 将图片复制到系统相册 DCIM/[folder] 下；Android 10 及以上通过 MediaStore 写入。
     */
    fun saveToAlbum(srcPath: String, folder: String): Boolean {
        val src = File(srcPath)
        // A missing or unreadable source is logged and reported as false.
        if (!src.exists() || !src.canRead()) {
            Log.e("WMPreview", "源文件不可读: $srcPath")
            return false
        }
        try {
            val displayName = "WM_" + System.currentTimeMillis() + ".jpg"
            // From Android 10 the file is written through MediaStore into DCIM/folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues()
                values.put("_display_name", displayName)
                values.put("mime_type", "image/jpeg")
                values.put("relative_path", "DCIM/$folder")
                // is_pending 1 keeps the entry hidden from other apps while its bytes are written.
                values.put("is_pending", 1)
                val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: return false
                // A null output stream makes the method return false.
                contentResolver.openOutputStream(uri)?.use { output ->
                    FileInputStream(src).use { input -> input.copyTo(output) }
                } ?: return false
                values.clear()
                // Clearing the pending flag publishes the finished image.
                values.put("is_pending", 0)
                contentResolver.update(uri, values, null, null)
            } else {
                // Before Android 10 the file is copied straight into the public DCIM folder, which
                // is created if missing.
                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder)
                if (!dir.exists() && !dir.mkdirs()) {
                    return false
                }
                val dest = File(dir, displayName)
                FileInputStream(src).use { input ->
                    FileOutputStream(dest).use { output -> input.copyTo(output) }
                }
                // The scan makes the copied file show up in gallery apps.
                ActivityUtils.scanFile(applicationContext, dest)
            }
            return true
        } catch (e: Exception) {
            // Any exception from either branch is logged and ends in false.
            Log.e("WMPreview", "写入相册失败: $srcPath", e)
        }
        return false
    }

    // 读取 EXIF 方向并换算为旋转角度
    fun getExifRotation(path: String?): Int {
        var degree = 0
        try {
            // Only the three rotation tags map to angles; normal, mirrored and any other values
            // give 0.
            degree = when (ExifInterface(path!!).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: IOException) {
        }
        return degree
    }

    fun saveBitmap(bm: Bitmap, f: File): Boolean {
        return try {
            // Written as JPEG at quality 100; use closes the stream even on error, and any
            // exception returns false.
            FileOutputStream(f).use { fos ->
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    // ---------- UI 辅助 ----------

    fun updatePageNumber(current: Int, total: Int) {
        // The counter is 1-based: page index 0 of 3 shows 1/3.
        findViewById<TextView>(R.id.wm_tv_photo_number).text = "${current + 1}/$total"
    }

    fun updateNavButtons(current: Int, total: Int) {
        // With a single photo both arrows use the inactive images and are disabled.
        findViewById<ImageView>(R.id.wm_iv_back_photo).setImageResource(if (current == 0) R.drawable.library_inactive_pre else R.drawable.library_active_pre)
        findViewById<ImageView>(R.id.wm_iv_back_photo).setEnabled(current > 0)
        findViewById<ImageView>(R.id.wm_iv_next_photo).setImageResource(
            if (current == total - 1) R.drawable.library_inactive_enter else R.drawable.library_active_enter)
        findViewById<ImageView>(R.id.wm_iv_next_photo).setEnabled(current < total - 1)
    }

    fun showExitDialog() {
        if (mDialog == null) mDialog = CustomTwoTextAlertDialog(this, "提示", "返回将放弃已编辑内容，确认返回吗？")
        mDialog!!.update("提示", "返回将放弃已编辑内容，确认返回吗？")
        mDialog!!.confirmCallback = { finish() }
        mDialog!!.show()
    }

    /**
     * Falls back from editedPhoto to originalPhoto, then to an empty list when neither holds
     * paths.
     */
    fun getPathList(): List<String> = (editedPhoto ?: originalPhoto)?.paths ?: emptyList()

    /**
     * Created on first access in initData; the adapter property below returns the same instance.
     */
    private val adapterLazy = lazy { PreviewImageAdapter(this) }
    val adapter: PreviewImageAdapter
        get() = adapterLazy.value

    @Volatile
    var isSaving = false
}

/*
 * Saves the edited image from whichever editing view the photo-edit activity is showing, then
 * frees that view's bitmaps. SaveCropAction is a function object: invoke() reads
 * activity.cameraType and picks the crop, sticker or doodle view. It asks that view for its
 * composed bitmap through getCropBitmap() and passes the result to activity.saveToGallery(). Only
 * when the save returns true are the exported bitmap and the view's held bitmaps recycled and
 * their fields nulled, followed by a success toast and finish(). A null bitmap or a false save
 * shows a failure toast and leaves everything in place.
 */
package com.milavan.hzsc.camera.feature.imagetools.canvas

import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.imagetools.canvas.surface.DrawPaintView
import com.milavan.hzsc.camera.feature.imagetools.canvas.surface.EditView
import com.milavan.hzsc.camera.feature.imagetools.canvas.surface.StickerView

import common.util.AppInfo

/**
 * Because it implements () -> Unit, an instance can be passed wherever a no-argument callback is
 * expected, and calling it runs invoke().
 */
class SaveCropAction(val activity: PhotoEditBaseActivity) : () -> Unit {

    override fun invoke() {
        // The when has no else branch, so a cameraType other than the three listed constants does
        // nothing and shows no toast.
        when (activity.cameraType) {
            PhotoEditBaseActivity.CUSTOM_TEXT -> { // 编辑 剪切
                // A null result from getCropBitmap() goes to the failure toast
                // without releasing anything held by the view.
                val bitmap = activity.findViewById<EditView>(R.id.camera_crop_view).getCropBitmap()
                if (bitmap != null) {
                    val result = activity.saveToGallery(bitmap)
                    // finish() runs only on success; a failure shows a toast and leaves the
                    // activity open with the view's bitmaps, so the edit can be saved again.
                    if (result) {
                        // The exported bitmap is recycled only after saveToGallery has returned,
                        // because a recycled bitmap's pixels can no longer be read.
                        bitmap.recycle()
                        // Release the bitmaps held by the crop view
                        val view = activity.findViewById<EditView>(R.id.camera_crop_view)
                        // Each field is recycled and then set to null, so later code that checks
                        // the field finds null rather than a recycled bitmap that can no longer be
                        // drawn.
                        val backgroundBitmap = view.placeholderBitmap
                        if (backgroundBitmap != null) {
                            backgroundBitmap.recycle()
                            view.placeholderBitmap = null
                        }
                        val originalBitmap = view.rawBitmap
                        if (originalBitmap != null) {
                            originalBitmap.recycle()
                            view.rawBitmap = null
                        }
                        val resultBitmap = view.sourceBitmap
                        if (resultBitmap != null) {
                            resultBitmap.recycle()
                            view.sourceBitmap = null
                        }
                        // Only the list itself is emptied and dropped; the bitmaps it held are not
                        // recycled in this step.
                        val bitmapList = view.bitmapList
                        if (bitmapList != null) {
                            bitmapList.clear()
                            view.bitmapList = null
                        }
                        AppInfo.showToast("保存成功")
                        activity.finish()
                    }else{
                        AppInfo.showToast("保存失败了")
                    }
                }else{
                    AppInfo.showToast("保存失败了")
                }
            }

            // This branch runs the same save-then-release sequence against the sticker view, which
            // holds three bitmap fields and no list.
            PhotoEditBaseActivity.CUSTOM_STICKER -> { // 编辑 贴纸
                val bitmap = activity.findViewById<StickerView>(R.id.camera_sticker_view).getCropBitmap()
                if (bitmap != null) {
                    val result = activity.saveToGallery(bitmap)
                    // As in the crop branch, a false result skips all recycling, so the sticker
                    // view keeps its bitmaps and the user can save again.
                    if (result) {
                        bitmap.recycle()
                        // Release the bitmaps held by the sticker view
                        val view = activity.findViewById<StickerView>(R.id.camera_sticker_view)
                        val backgroundBitmap = view.mainBitmap
                        if (backgroundBitmap != null) {
                            backgroundBitmap.recycle()
                            view.mainBitmap = null
                        }
                        val originalBitmap = view.sourceBitmap
                        if (originalBitmap != null) {
                            originalBitmap.recycle()
                            view.sourceBitmap = null
                        }
                        val stickerBitmap = view.cacheBitmap
                        if (stickerBitmap != null) {
                            stickerBitmap.recycle()
                            view.cacheBitmap = null
                        }
                        AppInfo.showToast("保存成功")
                        activity.finish()
                    }else{
                        AppInfo.showToast("保存失败了")
                    }
                }else{
                    AppInfo.showToast("保存失败了")
                }
            }

            // In the doodle branch, the painted layer, the source image and the crop bitmap are
            // the three fields released after a successful save.
            PhotoEditBaseActivity.CUSTOM_PAINT -> { // 编辑 涂鸦
                val bitmap = activity.findViewById<DrawPaintView>(R.id.camera_draw_paint_view).getCropBitmap()
                if (bitmap != null) {
                    val result = activity.saveToGallery(bitmap)
                    if (result) {
                        bitmap.recycle()
                        // Release the bitmaps held by the doodle view
                        val view = activity.findViewById<DrawPaintView>(R.id.camera_draw_paint_view)
                        val paintBitmap = view.layerBitmap
                        if (paintBitmap != null) {
                            paintBitmap.recycle()
                            view.layerBitmap = null
                        }
                        val originalBitmap = view.sourceBitmap
                        if (originalBitmap != null) {
                            originalBitmap.recycle()
                            view.sourceBitmap = null
                        }
                        val canvasBitmap = view.cropBitmap
                        if (canvasBitmap != null) {
                            canvasBitmap.recycle()
                            view.cropBitmap = null
                        }
                        AppInfo.showToast("保存成功")
                        activity.finish()
                    }else{
                        AppInfo.showToast("保存失败了")
                    }
                }else{
                    // A null composed bitmap from the doodle view ends here with the failure toast
                    // and no cleanup, the same as in the other two branches.
                    AppInfo.showToast("保存失败了")
                }
            }
        }
    }
}

package app.watermark.image.tools.mark.preview.tasks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Log
import com.milavan.hzsc.camera.feature.imagetools.mark.WatermarkPreviewActivity
import top.zibin.luban.OnCompressListener
import kotlin.jvm.internal.Ref
import java.io.File

/**
 * Compression callback for one photo: corrects its rotation, applies the watermark and
 * refreshes the preview list once every photo has been processed.
 */
internal class WatermarkCompressListener(
    private val activity: WatermarkPreviewActivity,
    private val savePath: String,
    private val index: Int,
    private val processed: Ref.IntRef,
    private val total: Int,
) : OnCompressListener {
    override fun onStart() {}

    override fun onError(e: Throwable) {
        Log.e("WMPreview", "\u538b\u7f29\u5931\u8d25", e)
        activity.runOnUiThread { onItemDone(processed, total, activity) }
    }

    override fun onSuccess(file: File) {
        try {
            var bmp: Bitmap? = BitmapFactory.decodeFile(file.absolutePath)
            if (bmp != null) {
                val degree = activity.getExifRotation(file.absolutePath)
                // A rotation of 0 skips creating a second bitmap.
                if (degree != 0) {
                    val matrix = Matrix().apply { postRotate(degree.toFloat()) }
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
                }
            }
            if (bmp != null) {
                activity.addTextWatermark(bmp, savePath, index)
            }
        } catch (e: Exception) {
            Log.e("WMPreview", "\u6c34\u5370\u5904\u7406\u5931\u8d25", e)
        }
        // Counted whether or not the watermark was applied, so an undecodable or failed photo
        // keeps its original and still counts toward total.
        activity.runOnUiThread { onItemDone(processed, total, activity) }
    }

    companion object {
        private fun onItemDone(processed: Ref.IntRef, total: Int, activity: WatermarkPreviewActivity) {
            // Every photo counts once it is done, failed or not, so the dialog closes after the last.
            processed.element++
            onAllDone(processed, total, activity)
        }
        private fun onAllDone(processed: Ref.IntRef, total: Int, activity: WatermarkPreviewActivity) {
            // The list refreshes only once every one of the total photos has been counted.
            if (processed.element == total) {
                activity.dismissProgressDialog()
                // A copy of the paths is passed, and a null editedPhoto gives an empty list.
                activity.adapter.setNewInstance(ArrayList(activity.editedPhoto?.paths ?: emptyList()))
            }
        }
    }
}

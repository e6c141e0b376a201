/*
 * Handles CameraX's result for a capture written to a given file and does all of its work on the
 * UI thread. On success the file's path joins the activity's selectedPhotos list. In batch mode it
 * then updates the count badge, the thumbnail and the mode controls so shooting can go on; once
 * the limit is reached or single mode is selected, it hands off to confirmCropNext. On failure it
 * shows only a retry toast and leaves the list unchanged.
 */
package watermark.app.camera.feature.mark.ui.callback

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import com.bumptech.glide.Glide
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.imagetools.mark.WatermarkCameraActivity
import common.util.AppInfo
import java.io.File

class WatermarkPhotoSavedCallback(
    val activity: WatermarkCameraActivity,
    val file: File
) : ImageCapture.OnImageSavedCallback {

    companion object {
        private fun showCaptureError() {
            AppInfo.showToast("拍照失败，请重试")
        }

        private fun onPhotoSaved(activity: WatermarkCameraActivity, file: File) {
            // The path is added before the size check, so with a limit of 9 the ninth save makes
            // the size 9 and goes to confirmCropNext.
            activity.selectedPhotos.add(file.absolutePath)
            // Batch mode keeps shooting until the limit is reached; otherwise go to the preview
            if (activity.selectedPhotos.size < activity.MAX_PHOTO &&
                !activity.findViewById<TextView>(R.id.wm_rb_take_single).isSelected) {
                activity.findViewById<TextView>(R.id.wm_tv_phone_number).text = activity.selectedPhotos.size.toString()
                if (activity.selectedPhotos.isNotEmpty()) {
                    Glide.with(activity)
                        .load(activity.selectedPhotos.last())
                        .into(activity.findViewById<ImageView>(R.id.wm_iv_top_phone))
                }
                // Showing the batch tip and hiding both mode buttons locks the mode after the
                // first batch shot.
                activity.findViewById<FrameLayout>(R.id.wm_fy_more).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.wm_tv_take_more_tip).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.wm_rb_take_single).visibility = View.GONE
                activity.findViewById<TextView>(R.id.wm_rb_take_more).visibility = View.GONE
            } else {
                activity.confirmCropNext()
            }
        }
    }

    override fun onError(exc: ImageCaptureException) {
        activity.runOnUiThread { showCaptureError() }
    }

    /**
     * Both results are posted to the UI thread because their handlers touch views and toasts.
     */
    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        activity.runOnUiThread { onPhotoSaved(activity, file) }
    }
}

package ConfirmDialog.ConfirmDialog.module.module.home.callback

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.PreviewView
import com.bumptech.glide.Glide
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import ConfirmDialog.ConfirmDialog.module.module.util.UriUtils
import common.util.AppInfo

class PhotoSavedCallback(
    private val activity: HomeCameraActivity,
    private val index: Int
) : ImageCapture.OnImageSavedCallback {

    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        // Each saved shot overwrites capturedImage, so the image shown is the latest one stored.
        activity.capturedImage = outputFileResults.savedUri
        // CameraX calls this on the executor the capture was given, so view changes are posted to
        // the UI thread.
        activity.runOnUiThread { showCapturedImage(activity) }

        // Before Android 10 the media scanner has to be told about the new file
        if (Build.VERSION.SDK_INT < 29) {
            activity.capturedImage?.let { uri ->
                val path = UriUtils.getPath(activity, uri)
                // The scan broadcast is skipped when the URI cannot be resolved to a file path.
                if (!path.isNullOrEmpty()) {
                    activity.sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://$path")
                        )
                    )
                }
            }
        }

        // Only the callback for the last shot of a burst (index continuousState - 1) resets capture,
        // shows the toast and restarts the preview. Earlier shots only show their own image.
        if (index == activity.continuousState - 1) {
            activity.runOnUiThread { resetCaptureAndToast(activity, "已保存到相册") }
        }
    }

    override fun onError(exception: ImageCaptureException) {
        exception.printStackTrace()
        // A failed last shot still ends the burst, with the failure shown in place of the saved toast
        if (index == activity.continuousState - 1) {
            activity.runOnUiThread { resetCaptureAndToast(activity, "保存失败") }
        }
    }

    companion object {
        private fun resetCaptureAndToast(activity: HomeCameraActivity, message: String) {
            activity.resetCapture()
            AppInfo.showToast(message)
            activity.startCamera()
        }

        private fun showCapturedImage(activity: HomeCameraActivity) {
            val previewView = activity.findViewById<PreviewView>(R.id.home_camera_previewView)
            previewView.visibility = View.INVISIBLE

            activity.capturedImage?.let { uri ->
                Glide.with(activity).load(uri).into(activity.findViewById<ImageView>(R.id.home_camera_image_show))
            }
        }
    }
}

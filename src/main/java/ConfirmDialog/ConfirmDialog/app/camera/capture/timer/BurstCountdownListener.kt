/*
 * Runs a countdown followed by a burst of photos on the home camera screen. onTick shows the whole
 * seconds left in the chronometer view, and onFinish hides it and starts a main-thread coroutine,
 * stored in activity.countdownJob, that requests the photos through the activity's imageCapture.
 * Each photo goes to a DCIM subfolder named after the app_name string, through MediaStore on
 * Android 10 and later or as a plain file on older versions. PhotoSavedCallback receives each save
 * result together with the shot's zero-based index.
 */
package ConfirmDialog.ConfirmDialog.app.camera.capture.timer

import common.util.AppInfo
import ConfirmDialog.ConfirmDialog.module.module.home.callback.PhotoSavedCallback
import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.view.PreviewView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import `in`.xiandan.countdowntimer.OnCountDownTimerListener
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BurstCountdownListener(val activity: HomeCameraActivity) : OnCountDownTimerListener {

    override fun onFinish() {
        activity.findViewById<TextView>(R.id.home_camera_chronometer).visibility = View.GONE
        // Takes continuousState photos, one per second.
        activity.countdownJob = CoroutineScope(Dispatchers.Main).launch {
            repeat(activity.continuousState) {
                // The delay comes before each shot, so with continuousState 3 photos are requested
                // about 1, 2 and 3 seconds after the countdown ends. A count of zero takes none.
                delay(1000)

                activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE

                // A null imageCapture throws inside the coroutine, which ends the loop and cancels
                // the remaining shots.
                val imageCapture = activity.imageCapture
                    ?: throw IllegalStateException("Camera initialization failed.")

                val metadata = ImageCapture.Metadata().apply {
                    // The same camera_mirror key is read for both lenses, but its default differs:
                    // with nothing stored, the back camera gives !true = false (not reversed) and
                    // the front gives !false = true (reversed).
                    isReversedHorizontal = if (activity.cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                        !AppInfo.getBoolean("camera_mirror", true)
                    } else {
                        !AppInfo.getBoolean("camera_mirror", false)
                    }
                }

                val appName = activity.resources.getString(R.string.app_name)
                // Shots are about a second apart, so their millisecond timestamps give distinct
                // names.
                val fileName = "${System.currentTimeMillis()}.jpg"

                // From Q on, RELATIVE_PATH places the file under DCIM/appName through MediaStore.
                // Older versions build the folder path directly.
                val outputOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val contentValues = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                        put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_DCIM}/${appName}")
                    }

                    ImageCapture.OutputFileOptions.Builder(
                        activity.contentResolver,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues
                    ).setMetadata(metadata).build()
                } else {
                    val photoDir = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        appName
                    )
                    // Creates the app folder, with any missing parents, the first time it is
                    // needed.
                    if (!photoDir.exists()) {
                        photoDir.mkdirs()
                    }
                    val photoFile = File(photoDir, fileName)

                    ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build()
                }

                // takePicture returns at once and saves on cameraExecutor, so the next delay does
                // not wait for the save to finish.
                imageCapture.takePicture(
                    outputOptions,
                    activity.cameraExecutor,
                    PhotoSavedCallback(activity, it)
                )
            }
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        activity.findViewById<TextView>(R.id.home_camera_chronometer).visibility = View.VISIBLE
        // Integer division truncates, so 2999 ms shows "2".
        activity.findViewById<TextView>(R.id.home_camera_chronometer).text = (millisUntilFinished / 1000).toString()
    }

    /**
     * Cancelling starts no capture and leaves the chronometer's visibility as it is.
     */
    override fun onCancel() {
    }
}

/*
 * Handles the capture button. With camera permission granted, continuous state 1 takes one photo
 * into a timestamped JPEG in the external cache directory; any other state switches the screen to
 * a burst layout and starts the activity's countdown timer. A single shot sets horizontal
 * mirroring from a stored preference whose default depends on the lens. It then hands saving to
 * PhotoSavedCallback on the activity's camera executor. Without permission, the handler asks the
 * activity to request it.
 */
package app.core.module.home.capture.listener

import android.Manifest
import android.annotation.SuppressLint
import android.view.View

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture

import com.tbruyelle.rxpermissions2.RxPermissions
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import ConfirmDialog.ConfirmDialog.app.app.capture.callback.PhotoSavedCallback

import app.camera.core.common.util.ClickActions
import common.util.AppInfo

import java.io.File
import java.text.SimpleDateFormat

class TakePictureHandler(val activity: HomeCameraActivity) : ClickActions.OnEvent {
    override fun onEventClick() {
        if (RxPermissions(activity).isGranted(Manifest.permission.CAMERA)) {
            // Only state 1 takes a single photo; every other value goes to the burst branch.
            if (activity.continuousState == 1) {
                // 拍照
                val imageCapture = activity.imageCapture ?: error("Camera initialization failed.")

                val metadata = ImageCapture.Metadata()
                if (activity.cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                    // The stored "camera_mirror" flag is inverted. On the back camera it defaults
                    // to true, so the image is not reversed unless the user turned mirroring off.
                    metadata.isReversedHorizontal = !AppInfo.getBoolean("camera_mirror", true)
                } else {
                    // On the front camera the default is false, so the image is reversed unless
                    // mirroring was turned on.
                    metadata.isReversedHorizontal = !AppInfo.getBoolean("camera_mirror", false)
                }

                @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")

                val mediaDir = activity.externalCacheDir
                // When the cache directory is absent or not a directory, the handler returns
                // silently with no capture and no message.
                if (mediaDir != null && mediaDir.exists() && mediaDir.isDirectory) {
                    val dir = mediaDir.absolutePath
                    // The leading slash joins the name onto dir. Millisecond precision keeps names
                    // distinct for shots taken in different milliseconds.
                    val name = String.format("/%s.jpg", sdf.format(System.currentTimeMillis()))
                    val pathFile = File(dir + name)
                    pathFile.createNewFile()
                    // createNewFile returns false for an existing file, so this check lets capture
                    // go ahead whether the file was just created or already existed.
                    if (pathFile.exists()) {
                        val outputOptions = ImageCapture.OutputFileOptions.Builder(pathFile)
                                .setMetadata(metadata)
                                .build()
                        imageCapture.takePicture(outputOptions, activity.cameraExecutor, PhotoSavedCallback(activity, pathFile))
                    }
                }
            } else {
                // 连拍
                activity.pageMode = 2
                // Hides the capture, mark and location controls and shows only the cancel button
                // while the burst runs.
                activity.findViewById<View>(R.id.home_camera_image_back).visibility = View.GONE
                activity.findViewById<View>(R.id.home_camera_image_proportion).visibility = View.GONE
                activity.findViewById<View>(R.id.home_camera_image_switch).visibility = View.GONE
                activity.findViewById<View>(R.id.home_camera_left_all).visibility = View.GONE
                activity.findViewById<View>(R.id.home_camera_image_take_picture).visibility = View.GONE
                activity.findViewById<View>(R.id.ll_shuiyin).visibility = View.GONE
                activity.findViewById<View>(R.id.ll_weizhi).visibility = View.GONE
                activity.findViewById<View>(R.id.home_camera_mark).visibility = View.GONE
                activity.findViewById<View>(R.id.home_camera_complete_all).visibility = View.GONE
                activity.findViewById<View>(R.id.home_camera_tip_continuous).visibility = View.GONE
                activity.findViewById<View>(R.id.home_camera_image_cancel).visibility = View.VISIBLE
                activity.countdownTimer.start()
            }
        } else {
            HomeCameraActivity.requestCameraPermission(activity, 0, true)
        }
    }
}

/*
 * Handles a shutter click by taking one photo with the activity's current camera. Once the
 * activity is ready, bound and not already capturing, it builds a JPEG file named by the current
 * time in the activity's picture folder. It then passes that file to CameraX with mirror metadata,
 * and the result goes to a TakePictureSavedCallback on the activity's camera executor.
 */
package ConfirmDialog.ConfirmDialog.core.core.feature.camera.callbacks

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import com.milavan.hzsc.camera.feature.imagetools.picker.TakePictureActivity
import app.camera.core.common.util.ClickActions
import app.photo.camera.feature.imagetools.view.picker.TakePictureSavedCallback
import common.util.ActivityUtils
import java.io.File

class ShutterClick(val activity:TakePictureActivity) : ClickActions.OnEvent {

    override fun onEventClick() {
        // The check and the capture run inside ActivityUtils.runWhenReady for this activity, not
        // directly in the click.
        ActivityUtils.runWhenReady(activity) {
            // isCapturing is set before capture, so repeated clicks take at most one picture; it is
            // never reset here.
            if (!activity.isCapturing && activity.cameraBound) {
                activity.isCapturing = true
                // A null imageCapture throws with isCapturing already set to true.
                activity.imageCapture?.run {
                    // 自定义输出元数据
                    val metadata = ImageCapture.Metadata().apply {
                        // Only the default front camera sets the mirror flag; the back camera or
                        // any other selector saves unmirrored.
                        isReversedHorizontal =
                            activity.cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA
                    }
                    if (!activity.pictureDir.exists()) {
                        // mkdirs also creates any missing parent folders before the file is placed
                        // inside.
                        activity.pictureDir.mkdirs()
                    }
                    val picture = File(activity.pictureDir, "${System.currentTimeMillis()}.jpg")
                    // The metadata is attached to the output options, so CameraX applies the
                    // mirror flag when it writes this file.
                    val outputOptions = ImageCapture.OutputFileOptions.Builder(picture)
                        .setMetadata(metadata)
                        .build()
                    // 执行拍照
                    takePicture(
                        outputOptions,
                        activity.cameraExecutor!!,
                        TakePictureSavedCallback(activity, picture)
                    )
                } ?: throw IllegalStateException("Camera initialization failed.")
            }
        }
    }

}

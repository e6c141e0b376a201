/*
 * Turns the device tilt reported by OrientationEventListener into a Surface rotation. It sets that
 * rotation as targetRotation on the activity's CameraX capture use case. This happens only when
 * imageCapture is a CameraXCapture with a non-null useCase.
 */
package app.photo.camera.feature.imagetools.view.picker

import android.view.OrientationEventListener
import android.view.Surface
import com.milavan.hzsc.camera.feature.camera.CameraXCapture
import com.milavan.hzsc.camera.feature.imagetools.picker.TakePictureActivity

/**
 * 监听手机方向变化
 */

class CaptureOrientationListener(private val activity: TakePictureActivity) : OrientationEventListener(activity) {
    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) return
        // Degrees run clockwise from 0 to 359. For example, 100 falls in 45 until 135 and gives
        // ROTATION_270, while both 10 and 330 fall to else and give ROTATION_0.
        val rotation = when(orientation) {
            in 45 until 135 -> Surface.ROTATION_270
            in 135 until 225 -> Surface.ROTATION_180
            in 225 until 315 -> Surface.ROTATION_90
            else -> Surface.ROTATION_0
        }
        (activity.imageCapture as? CameraXCapture)?.useCase?.apply {
            targetRotation = rotation
        }
    }
}

/*
 * Maps the device tilt in degrees to a Surface rotation and sets it as the target rotation of the
 * activity's capture use case, only when the capture is a CameraXCapture.
 */
package app.watermark.camera.feature.imagetools.mark.listener

import android.view.OrientationEventListener
import android.view.Surface
import com.milavan.hzsc.camera.feature.camera.CameraXCapture
import com.milavan.hzsc.camera.feature.imagetools.mark.WatermarkCameraActivity

class WatermarkOrientationListener(
    val activity: WatermarkCameraActivity) : OrientationEventListener(activity) {

    override fun onOrientationChanged(orientation: Int) {

        if (orientation == ORIENTATION_UNKNOWN) {
            return
        }

        var rotation = Surface.ROTATION_0
        // Each bucket is 90 degrees wide, centred on 90, 180 or 270; for example 100 gives
        // ROTATION_270, while 0 to 44 and 315 to 359 give ROTATION_0.
        if (orientation in 45..134){
            rotation = Surface.ROTATION_270
        }else if (orientation in 135..224){
            rotation = Surface.ROTATION_180
        }else if (orientation in 225..314){   //横屏
            rotation = Surface.ROTATION_90
        }else{    //竖屏
            rotation = Surface.ROTATION_0
        }

        (activity.imageCapture as? CameraXCapture)?.useCase?.targetRotation = rotation
    }
}

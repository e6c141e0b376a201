package watermark.app.camera.feature.mark.ui.callback

import com.milavan.hzsc.camera.feature.imagetools.mark.WatermarkCameraActivity

/**
 * Binds the camera when no capture use case exists, otherwise runs the callback.
 */
class PermissionCallback(
    val activity: WatermarkCameraActivity,
    val callback: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        // Start the camera first when no capture use case is bound yet
        if (activity.imageCapture == null) {
            // This click only starts the camera; the callback needs another click.
            activity.startCamera(null)
        } else {
            callback?.invoke()
        }
    }
}

/*
 * Toggles the activity between the default back and front cameras on each click, then asks it to
 * request the camera provider again so the new selector is used.
 */
package ConfirmDialog.ConfirmDialog.core.core.feature.camera.callbacks

import androidx.camera.core.CameraSelector
import com.milavan.hzsc.camera.feature.imagetools.picker.TakePictureActivity
import app.camera.core.common.util.ClickActions

/**
 * 切换摄像头
 */
class SwitchCameraClick(val activity:TakePictureActivity) : ClickActions.OnEvent {

    override fun onEventClick() {
        // Any selector other than the default back camera, including the front camera, switches to
        // the back camera.
        activity.cameraSelector =
            if (activity.cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                CameraSelector.DEFAULT_FRONT_CAMERA
            } else {
                CameraSelector.DEFAULT_BACK_CAMERA
            }
        // 切换摄像头后重新请求相机提供者
        activity.requestCameraProvider()
    }

}

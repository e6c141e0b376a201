/*
 * Toggles the activity's camera between the default back and front lenses on click, restarting the
 * camera when CAMERA permission is already granted and otherwise asking the activity to request
 * it.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.listener.click

import android.Manifest
import androidx.camera.core.CameraSelector
import com.tbruyelle.rxpermissions2.RxPermissions
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import app.camera.core.common.util.ClickActions
import app.camera.module.common.util.invokeAction

/**
 * @File: SwitchCameraHandler
 * @Desc: 切换当前的摄像头
 */
class SwitchCameraHandler(val activity: HomeCameraActivity) : ClickActions.OnEvent {
    override fun onEventClick() {
        activity.invokeAction {
            val rxPermissions = RxPermissions(activity)
            if (rxPermissions.isGranted(Manifest.permission.CAMERA)) {
                // Anything other than DEFAULT_BACK_CAMERA, including the front selector, switches
                // to the back camera, so repeated clicks alternate.
                activity.cameraSelector =
                    if (activity.cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
                activity.startCamera()
            } else {
                activity.requestCameraPermission(0, true)
            }
        }
    }
}

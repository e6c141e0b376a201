package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ui.camera

import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.listener.ClickActions.BaseFragment
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.helper.CameraSelectorHelper

internal class RequestPermissionHandler
constructor(private val activity: HomeCameraActivity) : BaseFragment {

    override fun onEventClick() {
        CameraSelectorHelper.withCameraPermission(activity) {
            // Only runs inside withCameraPermission's block; the literal 4 and a new
            // PermissionHelper go straight to requestPermission.
            CameraSelectorHelper.requestPermission(activity,
                    CameraSelectorHelper.PERMISSIONS,
                    4,
                    PermissionHelper(activity)
            )
        }
    }

}

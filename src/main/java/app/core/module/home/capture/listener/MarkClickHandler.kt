package app.core.module.home.capture.listener

import android.view.View

import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity

import app.camera.module.common.util.LOCATION_PERMISSIONS
import app.camera.module.common.util.checkPermission
import app.camera.module.common.util.invokeAction

import app.camera.core.common.util.ClickActions

import app.main.module.camera.ui.view.dialog.common.CustomTwoTextAlertDialog

/**
 * Starts a location (after the location permission) when mark data is set and the mark view is visible, otherwise shows the dialog.
 */
class LocationClickHandler(val activity: HomeCameraActivity) : ClickActions.OnEvent {

    override fun onEventClick() {

        activity.invokeAction {
            // Mark mode needs both mark data and a visible mark view; INVISIBLE counts the same as
            // GONE here, so either one missing shows the dialog.
            if (activity.markMode == null || activity.findViewById<View>(R.id.home_camera_mark)
                            .visibility != View.VISIBLE) {
                CustomTwoTextAlertDialog(activity, "提示", "请先选择水印").show()
            } else {
                activity.checkPermission(LOCATION_PERMISSIONS,
                        3, StartLocationCallback(activity))

            }
        }
    }
}

package app.core.module.home.capture.listener

import android.view.View

import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity

import app.core.module.home.helper.CameraSelectorHelper

import app.core.module.home.common.event.BaseFragment

import app.core.module.home.dialog.ConfirmDialog

/**
 * Starts the mark mode when mark data is set and the mark view is visible, otherwise shows the dialog.
 */
class MarkClickHandler(val activity: HomeCameraActivity) : BaseFragment {

    override fun onEventClick() {

        CameraSelectorHelper.checkThen(activity) {
            // Mark mode needs both mark data and a visible mark view; INVISIBLE counts the same as
            // GONE here, so either one missing shows the dialog.
            if (activity.markData == null || activity.findViewById<View>(R.id.home_camera_mark)
                            .visibility != View.VISIBLE) {
                ConfirmDialog(activity).show()
            } else {
                CameraSelectorHelper.startMode(activity, CameraSelectorHelper.MODE_MARK,
                        3, ModeSwitchCallback(activity))

            }
        }
    }
}

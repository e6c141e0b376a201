package app.camera.feature.mine.ui.listener

import com.milavan.hzsc.camera.feature.mine.SettingActivity
import app.main.feature.core.ui.user.dialog.CameraLaunchListener

class ShowCancelDialog(
    private val activity: SettingActivity
) : CameraLaunchListener.BaseFragment {

    override fun onConfirm() {
        // Reuse any existing confirmUnregisterDialog, creating it only once; its callback is reset before
        // every show.
        activity.confirmUnregisterDialog =
            activity.confirmUnregisterDialog ?: CameraLaunchListener(activity, 1)
        activity.confirmUnregisterDialog!!.listener = CancelAccountCallback(activity)
        activity.confirmUnregisterDialog!!.show()
    }
}

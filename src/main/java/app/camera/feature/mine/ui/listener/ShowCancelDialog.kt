package app.camera.feature.mine.ui.listener

import com.milavan.hzsc.camera.feature.mine.SettingActivity
import app.main.feature.core.ui.user.dialog.CameraLaunchListener

class ShowCancelDialog(
    private val activity: SettingActivity
) : CameraLaunchListener.BaseFragment {

    override fun onConfirm() {
        // Reuse any existing pendingTask, creating it only once; its callback is reset before
        // every show.
        activity.pendingTask =
            activity.pendingTask ?: CameraLaunchListener(activity, 1)
        activity.pendingTask!!.listener = CancelAccountCallback(activity)
        activity.pendingTask!!.show()
    }
}

package app.camera.feature.mine.ui.listener

import com.milavan.hzsc.camera.feature.mine.SettingActivity
import app.main.feature.core.ui.user.dialog.CancelAccountDialog

class ShowCancelDialog(
    private val activity: SettingActivity
) : CancelAccountDialog.OnConfirmListener {

    override fun onConfirm() {
        // Reuse any existing confirmUnregisterDialog, creating it only once; its callback is reset before
        // every show.
        activity.confirmUnregisterDialog =
            activity.confirmUnregisterDialog ?: CancelAccountDialog(activity, 1)
        activity.confirmUnregisterDialog!!.listener = CancelAccountCallback(activity)
        activity.confirmUnregisterDialog!!.show()
    }
}

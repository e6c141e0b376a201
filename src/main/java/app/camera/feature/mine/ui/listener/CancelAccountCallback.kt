package app.camera.feature.mine.ui.listener

import android.widget.Toast
import com.milavan.hzsc.camera.feature.mine.SettingActivity
import app.main.feature.core.ui.user.dialog.CancelAccountDialog

class CancelAccountCallback(
    private val activity: SettingActivity
) : CancelAccountDialog.OnConfirmListener {

    override fun onConfirm() {
        Toast.makeText(activity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
        // clearUserRunnable runs on mainHandler 3000 ms later, matching the three seconds the toast
        // announces.
        activity.mainHandler.postDelayed(activity.clearUserRunnable, 3000)
    }
}

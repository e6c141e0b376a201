package app.camera.feature.mine.ui.listener

import android.widget.Toast
import com.milavan.hzsc.camera.feature.mine.SettingActivity
import app.main.feature.core.ui.user.dialog.RevokeAgreementDialog

class RevokeAgreementCallback(
    private val activity: SettingActivity
) : RevokeAgreementDialog.OnConfirmListener {

    override fun onConfirm() {
        Toast.makeText(activity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
        // Same 3000 ms delay the toast states; clearUserRunnable then runs on mainHandler.
        activity.mainHandler.postDelayed(activity.clearUserRunnable, 3000)
    }
}

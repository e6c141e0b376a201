package com.milavan.hzsc.camera.feature.mine

import com.umeng.analytics.MobclickAgent
import app.camera.feature.mine.ui.listener.RevokeAgreementCallback
import app.main.feature.core.ui.user.dialog.SafeApiCallContinuation
import kotlin.jvm.internal.Lambda

// Shows the agreement dialog, creating it on first use
class AgreementDialogAction(private val activity: com.milavan.hzsc.camera.feature.mine.SettingActivity) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        MobclickAgent.onEvent(activity,"cxxy")
        // The dialog is built once and kept on the activity, so later taps reuse it.
        if (activity.dialogHolder == null) {
            activity.dialogHolder = SafeApiCallContinuation(activity)
        }
        // The listener is set again before every show.
        activity.dialogHolder!!.listener = RevokeAgreementCallback(activity)
        activity.dialogHolder!!.show()
    }
}

package com.milavan.hzsc.camera.feature.mine

import com.umeng.analytics.MobclickAgent
import common.library.base.ui.widget.dialog.ActivityClickListener
import common.library.base.ui.widget.dialog.agreement.AgreementDialog
import kotlin.jvm.internal.Lambda

// Shows the agreement dialog, creating it on first use
class AgreementDialogAction(private val activity: com.milavan.hzsc.camera.feature.mine.SettingActivity) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        MobclickAgent.onEvent(activity,"cxxy")
        // The dialog is built once and kept on the activity, so later taps reuse it.
        if (activity.dialogHolder == null) {
            activity.dialogHolder = AgreementDialog(activity)
        }
        // The listener is set again before every show.
        activity.dialogHolder!!.requestJob = ActivityClickListener(activity)
        activity.dialogHolder!!.show()
    }
}

/*
 * Menu callback that records an analytics event and shows the revoke-agreement dialog, keeping one
 * dialog instance in a field on SettingActivity so repeated taps reuse it.
 */
package com.milavan.hzsc.camera.feature.mine

import com.umeng.analytics.MobclickAgent
import app.camera.feature.mine.ui.listener.RevokeAgreementCallback
import app.main.feature.core.ui.user.dialog.RevokeAgreementDialog

// Shows the agreement dialog, creating it on first use
class RevokeAgreementMenuAction(private val activity: SettingActivity) : () -> Unit {
    override fun invoke() {
        MobclickAgent.onEvent(activity,"cxxy")
        if (activity.revokeAgreementDialog == null) {
            activity.revokeAgreementDialog = RevokeAgreementDialog(activity)
        }
        // The listener is set again on every call, including when an existing dialog is reused.
        activity.revokeAgreementDialog!!.listener = RevokeAgreementCallback(activity)
        activity.revokeAgreementDialog!!.show()
    }
}

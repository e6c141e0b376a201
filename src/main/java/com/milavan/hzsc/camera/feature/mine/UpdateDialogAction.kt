/*
 * Creates SettingActivity's CancelAccountDialog on first use, reuses it on later invocations, and
 * attaches a new ShowCancelDialog listener before each show.
 */
package com.milavan.hzsc.camera.feature.mine

import app.camera.feature.mine.ui.listener.ShowCancelDialog
import app.main.feature.core.ui.user.dialog.CancelAccountDialog

class UnregisterAccountMenuAction(private val activity: SettingActivity) :
    Function0<Unit> {
    override fun invoke() {
        if (activity.unregisterDialog == null) {
            activity.unregisterDialog = CancelAccountDialog(activity, 0)
        }

        activity.unregisterDialog!!.listener = ShowCancelDialog(activity)
        activity.unregisterDialog!!.show()
    }
}

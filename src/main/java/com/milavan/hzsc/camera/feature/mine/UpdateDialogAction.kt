package com.milavan.hzsc.camera.feature.mine

import app.lib.common.base.ui.widget.LocationHandler
import app.lib.common.base.ui.widget.dialog.CameraLaunchListener

class UpdateDialogAction(private val activity: SettingActivity) :
    Function0<Unit> {
    override fun invoke() {
        // The dialog is created once and reused on later calls.
        if (this.activity.updateHolder == null) {
            this.activity.updateHolder = CameraLaunchListener(this.activity, 0)
        }

        // Each call replaces the previous click handler.
        val onClickListener = LocationHandler(this.activity)
        val holder = this.activity.updateHolder!!
        holder.viewCache = onClickListener
        this.activity.updateHolder!!.show()
    }
}

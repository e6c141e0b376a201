package app.camera.ui.home.feature.actions

import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import app.camera.ui.home.base.event.BaseFragment

class ShutterHandler(private val activity: HomeCameraActivity): BaseFragment {

    override fun onEventClick() {
        // A click here acts like the system back action.
        activity.onBackPressed()
    }
}

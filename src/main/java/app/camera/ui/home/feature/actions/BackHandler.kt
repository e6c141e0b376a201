/*
 * Turns a click event into a call to the activity's onBackPressed, acting as a back press.
 */
package app.camera.ui.home.feature.actions

import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import app.camera.core.common.util.ClickActions

class BackHandler(private val activity: HomeCameraActivity): ClickActions.OnEvent {

    override fun onEventClick() {
        activity.onBackPressed()
    }
}

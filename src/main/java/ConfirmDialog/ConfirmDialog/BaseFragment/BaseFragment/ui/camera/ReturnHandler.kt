/*
 * Click handler that first releases the camera held for this activity and then closes the activity
 * with a result, in that order on every click.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ui.camera

import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import app.camera.core.common.util.ClickActions

internal class ReturnHandler
constructor(private val activity: HomeCameraActivity) : ClickActions.OnEvent {

    override fun onEventClick() {
        HomeCameraActivity.releaseCamera(activity)
        activity.finishWithResult()
    }

}

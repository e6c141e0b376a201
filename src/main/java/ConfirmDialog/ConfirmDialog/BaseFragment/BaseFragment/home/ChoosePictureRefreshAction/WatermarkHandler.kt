/*
 * Handles a click by showing the activity's mark dialog, building it on the first click with the
 * current mark mode and a MarkSelectListener.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.home.ChoosePictureRefreshAction

import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import app.camera.module.common.util.invokeAction
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ConfirmDialog.MarkDialog
import app.camera.core.common.util.ClickActions

class WatermarkHandler(val activity: HomeCameraActivity) : ClickActions.OnEvent {
    override fun onEventClick() {
        activity.invokeAction {
            // Create the mark dialog lazily on first use
            if (activity.dialog == null) {
                // Built once and cached on the activity; later clicks skip this block and reuse
                // the same instance.
                activity.dialog = MarkDialog(activity, activity.markMode)
                activity.dialog?.listener = MarkSelectListener(activity)
            }
            activity.dialog?.show()
        }
    }
}

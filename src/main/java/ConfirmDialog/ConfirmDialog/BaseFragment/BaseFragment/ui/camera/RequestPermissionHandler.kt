/*
 * Click handler whose click makes the activity check storage permissions, handing it a
 * continuous-mode toggle built on that same activity along with the permission set and request
 * code.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ui.camera

import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import app.camera.core.common.util.ClickActions
import app.camera.module.common.util.STORAGE_PERMISSIONS
import app.camera.module.common.util.checkPermission
import app.camera.module.common.util.invokeAction
import app.camera.ui.home.feature.actions.ContinuousModeToggle

internal class ContinuousHandler
constructor(private val activity: HomeCameraActivity) : ClickActions.OnEvent {

    override fun onEventClick() {
        // The permission check sits inside the lambda given to invokeAction, so it runs only when
        // that helper calls the lambda, not straight from the click.
        activity.invokeAction {
            // Only runs inside withCameraPermission's block; the literal 4 and a new
            // ContinuousModeToggle go straight to requestPermission.
            activity.checkPermission(
                    STORAGE_PERMISSIONS,
                    4,
                    ContinuousModeToggle(activity)
            )
        }
    }

}

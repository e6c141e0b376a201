package app.camera.ui.home.handler.click

import app.camera.core.common.util.ClickActions
import app.camera.module.common.util.STORAGE_PERMISSIONS
import app.camera.module.common.util.checkPermission
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.home.ChoosePictureRefreshAction.SavePictureAction
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity

class UploadHandler(
    private val activity: HomeCameraActivity
) : ClickActions.OnEvent {

    /**
     * Click callback. The shot is not saved directly: SavePictureAction runs inside the block
     * passed to checkPermission, which asks for STORAGE_PERMISSIONS under request code 4.
     */
    override fun onEventClick() {
        activity.checkPermission(
            STORAGE_PERMISSIONS,
            4
        ) {
            SavePictureAction(activity)()
        }
    }
}

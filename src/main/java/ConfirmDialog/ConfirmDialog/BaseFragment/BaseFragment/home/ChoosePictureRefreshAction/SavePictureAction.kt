/*
 * Adapts HomeCameraActivity.refreshPicture for one activity into a () -> Unit callback.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.home.ChoosePictureRefreshAction

import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity

class SavePictureAction(val activity: HomeCameraActivity) : () -> Unit {
    override fun invoke() {
        HomeCameraActivity.refreshPicture(activity)
    }
}

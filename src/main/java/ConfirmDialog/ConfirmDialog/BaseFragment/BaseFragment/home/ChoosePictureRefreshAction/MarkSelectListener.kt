/*
 * Applies mark dialog results to a HomeCameraActivity, which holds the mark mode, the mark view
 * and the dialog.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.home.ChoosePictureRefreshAction

import android.widget.FrameLayout
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.bean.MarkMode
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import app.camera.module.common.util.invokeAction
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ConfirmDialog.MarkDialog

class MarkSelectListener(val activity: HomeCameraActivity) : MarkDialog.MarkItemHandler {
        override fun onSelect(mode: MarkMode?) {
            activity.invokeAction {
                // The mode is stored before the view refresh; a null mode is stored as given.
                activity.markMode = mode
                activity.updateMarkView()
                activity.dialog?.dismiss()
            }
        }

        /**
         * Runs directly, not through invokeAction, and leaves the dialog open.
         */
        override fun onClear() {
            activity.markMode = null
            activity.findViewById<FrameLayout>(R.id.home_camera_mark).removeAllViews()
        }
    }

package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.home.ChoosePictureRefreshAction

import android.widget.FrameLayout
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.bean.MarkMode
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.util.CameraSelectorHelper
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ConfirmDialog.MarkDialog

class ActivityClickListener(val activity: HomeCameraActivity) : MarkDialog.BaseFragment {
        override fun setMark(mode: MarkMode) {
            // The mode change, view update and dismissal all run only inside the runWithCamera
            // block.
            CameraSelectorHelper.runWithCamera(activity) {
                activity.markMode = mode
                activity.updateMarkView()
                activity.dialog?.dismiss()
            }
        }

        /**
         * Unlike setMark, this skips runWithCamera and leaves the dialog open.
         */
        override fun clearMark() {
            activity.markMode = null
            // Removes every child of the mark container.
            activity.findViewById<FrameLayout>(R.id.home_camera_mark).removeAllViews()
        }
    }

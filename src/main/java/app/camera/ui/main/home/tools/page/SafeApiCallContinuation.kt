package app.camera.ui.main.home.tools.page

import app.camera.ui.main.home.tools.base.BaseFragment
import common.util.ActivityUtils

class SafeApiCallContinuation : BaseFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun startPictureRefresh(fragment: SafeApiCallContinuation, from: Int) {
            // requireActivity throws IllegalStateException on a detached fragment, before
            // ChoosePictureRefreshAction is ever handed to runIfAgreed.
            val activity = fragment.requireActivity()
            ActivityUtils.runIfAgreed(activity, ChoosePictureRefreshAction(fragment, from))
        }
    }
}

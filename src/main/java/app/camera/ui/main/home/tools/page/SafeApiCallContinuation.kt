package app.camera.ui.main.home.tools.page

import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.agreement.ui.span.BaseToolsFragment
import common.util.ActivityUtils

class SafeApiCallContinuation : BaseToolsFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun openFeature(type: Int) = startPictureRefresh(this, type)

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

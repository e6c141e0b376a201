/*
 * The tools page fragment sends its feature type values through startPictureRefresh, which wraps
 * the fragment and the value in an OpenPicturePickerAction and hands it to
 * ActivityUtils.runIfAgreed. The companion form is static so that click handlers holding a
 * fragment reference can use the same path as openFeature.
 */
package app.camera.ui.main.home.tools.page

import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.agreement.ui.span.BaseToolsFragment
import common.util.ActivityUtils

class ToolsFragment : BaseToolsFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun openFeature(type: Int) = startPictureRefresh(this, type)

    companion object {
        @JvmStatic
        fun startPictureRefresh(fragment: ToolsFragment, from: Int) {
            // requireActivity throws IllegalStateException on a detached fragment, before
            // OpenPicturePickerAction is ever handed to runIfAgreed.
            val activity = fragment.requireActivity()
            ActivityUtils.runIfAgreed(activity, OpenPicturePickerAction(fragment, from))
        }
    }
}

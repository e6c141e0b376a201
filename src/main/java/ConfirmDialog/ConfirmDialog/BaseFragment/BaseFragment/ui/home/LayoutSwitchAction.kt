/*
 * Maps the activity's step value to one of seven edit panels and passes that panel to applyLayout.
 * It reads step and contentView from the shared HomeCameraActivity at call time, so
 * JigsawReturnHandler resetting step to 0 selects the camera panel.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ui.home

import android.view.View
import android.widget.LinearLayout
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity

/**
 * Runs on each invoke() and reads step at that moment, so the layout applied follows the
 * current state, not the state at construction.
 */
class LayoutSwitchAction(
    private val activity: HomeCameraActivity,
) : () -> Unit {

    /**
     * The when has no else branch, so a step outside 0 to 6 applies no layout at all.
     */
    override fun invoke() {
        // 根据布局状态切换到对应的编辑布局
        when (activity.step) {
            0 -> {
                // Only step 0 looks its panel up on the activity itself; steps 1 to 6 search
                // contentView instead.
                activity.applyLayout(activity.findViewById(R.id.home_camera_edit_camera_layout))
            }
            1 -> {
                // If contentView is null or the id is not found, the cast to a non-null
                // LinearLayout throws instead of skipping.
                activity.applyLayout(activity.contentView?.findViewById<View>(R.id.home_camera_edit_watermark_layout) as LinearLayout)
            }
            2 -> {
                activity.applyLayout(activity.contentView?.findViewById<View>(R.id.home_camera_edit_location_item_layout) as LinearLayout)
            }
            3 -> {
                activity.applyLayout(activity.contentView?.findViewById<View>(R.id.home_camera_edit_content_item_layout) as LinearLayout)
            }
            4 -> {
                activity.applyLayout(activity.contentView?.findViewById<View>(R.id.home_camera_edit_user_item_layout) as LinearLayout)
            }
            5 -> {
                activity.applyLayout(activity.contentView?.findViewById<View>(R.id.home_camera_edit_date_item_layout) as LinearLayout)
            }
            6 -> {
                activity.applyLayout(activity.contentView?.findViewById<View>(R.id.home_camera_edit_custom_item_layout) as LinearLayout)
            }
        }
    }
}

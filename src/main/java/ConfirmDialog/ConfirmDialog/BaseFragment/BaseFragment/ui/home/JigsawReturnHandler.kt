/*
 * Puts the camera screen back from jigsaw mode into plain shooting mode when its ClickActions
 * event fires. onEventClick first resets the mode fields on the shared HomeCameraActivity. It then
 * swaps the continuous-shot and jigsaw button icons, hides the jigsaw-only controls and tips, and
 * shows the watermark, location and mark views again. It ends with refreshUi so the activity
 * redraws from the new state.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ui.home

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import app.camera.core.common.util.ClickActions

class JigsawReturnHandler(
    private val activity: HomeCameraActivity,
) : ClickActions.OnEvent {

    /**
     * Every step writes fixed values rather than toggling, so a second click leaves the same state
     * as the first.
     */
    override fun onEventClick() {
        // 重置模式状态
        activity.jigsawEnabled = false
        // jigsawEnabled is cleared, not flipped, so it matches the plain-mode UI restored below.
        // continuousState is set to 1 on every call.
        activity.continuousState = 1

        /**
         * 恢复连拍按钮的UI状态
         */
        val drawableTop = activity.getResources().getDrawable(R.mipmap.mark_lian_click, null)
        // setCompoundDrawables draws nothing without bounds, so the icon is sized to its minimum
        // width and height before it is placed above the text.
        drawableTop.setBounds(0, 0, drawableTop.minimumWidth, drawableTop.minimumHeight)
        activity.findViewById<TextView>(R.id.home_camera_image_continuous)
            .setCompoundDrawables(null, drawableTop, null, null)

        // 隐藏连拍提示
        val continuousTipLayout = activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous)
        continuousTipLayout.visibility = View.GONE
        // The tip text is emptied as well as hidden, so no earlier mode label shows when the tip
        // becomes visible again.
        activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""

        /**
         * 拼图按钮的UI状态恢复
         */
        activity.step = 0
        // step was reset to 0 above, so the next LayoutSwitchAction applies the camera edit
        // layout.
        val jigsawIcon = activity.getResources().getDrawable(R.mipmap.back_jigsaw, null)
        jigsawIcon.setBounds(0, 0, jigsawIcon.minimumWidth, jigsawIcon.minimumHeight)
        activity.findViewById<TextView>(R.id.home_camera_image_jigsaw).setCompoundDrawables(null, jigsawIcon, null, null)

        activity.findViewById<TextView>(R.id.home_camera_image_continuous).visibility = View.VISIBLE // 显示连拍
        activity.findViewById<TextView>(R.id.home_camera_image_palaces).visibility = View.GONE // 隐藏宫格模式

        // 隐藏拼图返回按钮，显示水印、位置和标记
        activity.findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility = View.GONE
        activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
        activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.VISIBLE

        // 刷新UI
        activity.refreshUi()
    }
}

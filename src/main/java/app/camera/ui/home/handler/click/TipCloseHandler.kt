package app.camera.ui.home.handler.click

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import app.camera.core.common.util.ClickActions
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity

/**
 * Click callback that closes the continuous-shot tip. It sets continuousState to 1, hides the tip row
 * and clears its guide text, then shows the ll_shuiyin, ll_weizhi and mark views again.
 */
class TipCloseHandler(
    private val activity: HomeCameraActivity
) : ClickActions.OnEvent {
    override fun onEventClick() {
        activity.continuousState = 1
        val drawable1: Drawable = activity.resources.getDrawable(2131558456, null)
        // setCompoundDrawables draws with the bounds already on the drawable, so they must be set
        // first or the icon has zero size.
        drawable1.setBounds(0, 0, drawable1.minimumWidth, drawable1.minimumHeight)
        val tv: TextView = activity.findViewById(R.id.home_camera_image_continuous)
        tv.setCompoundDrawables(null, drawable1, null, null)
        activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
        val guide: TextView = activity.findViewById(R.id.home_camera_tip_continuous_model)
        guide.text = ""

        activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
        activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.VISIBLE
    }
}

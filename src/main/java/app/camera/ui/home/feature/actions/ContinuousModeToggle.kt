/*
 * Steps the camera activity through its continuous-shot states on each call, reading and writing
 * the activity's continuousState field. Each step rewrites the same group of views: the top icon
 * of the continuous button, the tip row and its label, and the ll_shuiyin, ll_weizhi and
 * home_camera_mark views. Those three views are hidden in the burst states and shown again in the
 * single state. Entering a burst state also gives the activity's countdownTimer a
 * BurstCountdownListener.
 */
package app.camera.ui.home.feature.actions

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import ConfirmDialog.ConfirmDialog.app.camera.capture.timer.BurstCountdownListener

// Cycles the continuous-shot mode: single -> 5 shots -> 10 shots -> single.
class ContinuousModeToggle(private val activity: HomeCameraActivity) : Function0<Unit> {

    override fun invoke() {
        // Only the values 1, 5 and 10 are handled; any other continuousState leaves both state and
        // views unchanged, so the field must start at one of them for the cycle to run.
        when(activity.continuousState) {
            1 -> {
                activity.continuousState = 5
                // A new BurstCountdownListener bound to the activity is handed to the countdown
                // timer each time a burst state is entered.
                activity.countdownTimer.setOnCountDownTimerListener(
                    BurstCountdownListener(activity)
                )
                // getDrawable takes a drawable resource id and a null theme; each state passes its
                // own id for the button's top icon.
                val drawableTop = activity.resources.getDrawable(2131558458, null)
                // Bounds are set by hand because setCompoundDrawables draws with the drawable's
                // current bounds; without this call the icon would have empty bounds and not
                // appear.
                drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),
                    drawableTop.getMinimumHeight())
                activity.findViewById<TextView>(R.id.home_camera_image_continuous).run {
                    setCompoundDrawables(null, drawableTop, null, null)
                }
                activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).run {
                    visibility = View.VISIBLE
                }
                activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).run {
                    text = "5张连拍模式"
                }
                activity.findViewById<LinearLayout>(R.id.ll_shuiyin).run {
                    visibility = View.GONE
                }
                activity.findViewById<LinearLayout>(R.id.ll_weizhi).run {
                    visibility = View.GONE
                }
                activity.findViewById<FrameLayout>(R.id.home_camera_mark).run {
                    visibility = View.GONE
                }
            }
            5 -> {
                // Going from 5 shots to 10 repeats the view changes of the 1 branch, except for
                // the icon id and the label text.
                activity.continuousState = 10
                activity.countdownTimer.setOnCountDownTimerListener(
                    BurstCountdownListener(activity)
                )
                val drawableTop = activity.resources.getDrawable(2131558457, null)
                drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),
                    drawableTop.getMinimumHeight())
                activity.findViewById<TextView>(R.id.home_camera_image_continuous).run {
                    setCompoundDrawables(null, drawableTop, null, null)
                }
                activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).run {
                    visibility = View.VISIBLE
                }
                activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).run {
                    text = "10张连拍模式"
                }
                activity.findViewById<LinearLayout>(R.id.ll_shuiyin).run {
                    visibility = View.GONE
                }
                activity.findViewById<LinearLayout>(R.id.ll_weizhi).run {
                    visibility = View.GONE
                }
                activity.findViewById<FrameLayout>(R.id.home_camera_mark).run {
                    visibility = View.GONE
                }
            }
            10 -> {
                // Unlike the burst branches, this one makes no call on countdownTimer; it only
                // restores the icon and the views.
                activity.continuousState = 1
                val drawableTop = activity.resources.getDrawable(2131558456, null)
                drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),
                    drawableTop.getMinimumHeight())
                activity.findViewById<TextView>(R.id.home_camera_image_continuous).run {
                    setCompoundDrawables(null, drawableTop, null, null)
                }
                activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).run {
                    visibility = View.GONE
                }
                activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).run {
                    // The label is cleared as well as its row hidden, so the old shot count does
                    // not stay in the TextView.
                    text = ""
                }
                activity.findViewById<LinearLayout>(R.id.ll_shuiyin).run {
                    visibility = View.VISIBLE
                }
                activity.findViewById<LinearLayout>(R.id.ll_weizhi).run {
                    visibility = View.VISIBLE
                }
                activity.findViewById<FrameLayout>(R.id.home_camera_mark).run {
                    visibility = View.VISIBLE
                }
            }
        }
    }
}

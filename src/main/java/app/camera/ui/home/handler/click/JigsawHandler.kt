/*
 * Toggles the home camera's jigsaw mode on a click. With the camera permission held, it flips
 * jigsawEnabled on the shared HomeCameraActivity, resets the continuous-shot state and tip, sets
 * the icons and visibilities for the new mode, and finally calls refreshUi. Without the permission
 * it only requests it, and every flag and view stays as it was.
 */
package app.camera.ui.home.handler.click

import android.Manifest
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.camera.core.common.util.ClickActions
import app.camera.module.common.util.invokeAction
import com.tbruyelle.rxpermissions2.RxPermissions
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity

/**
 * Keeps the activity it changes; every field and view this handler touches belongs to that
 * activity.
 */
class JigsawHandler(
    private val activity: HomeCameraActivity
) : ClickActions.OnEvent {
    override fun onEventClick() {
        // The whole toggle is the block handed to invokeAction, so that helper decides whether and
        // when it runs.
        activity.invokeAction {
            val rxPermissions = RxPermissions(activity)
            // Jigsaw mode is toggled only when the camera permission is granted
            if (rxPermissions.isGranted(Manifest.permission.CAMERA)) {
                // isGranted only checks the permission's current state and does not prompt the
                // user.
                activity.jigsawEnabled = activity.jigsawEnabled.not()
                // This reset happens whichever way the flag goes. continuousState becomes 1, the
                // continuous icon is restored, the tip row is hidden and the guide text is
                // cleared.
                activity.continuousState = 1
                // Bounds are set before setCompoundDrawables because that call draws a drawable at
                // the bounds it already has. The minimum size serves as its natural size.
                val drawable1: Drawable = activity.resources.getDrawable(2131558456, null)
                drawable1.setBounds(0, 0, drawable1.minimumWidth, drawable1.minimumHeight)
                val tv: TextView = activity.findViewById(R.id.home_camera_image_continuous)
                tv.setCompoundDrawables(null, drawable1, null, null)
                activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility =
                    View.GONE
                val guide: TextView = activity.findViewById(R.id.home_camera_tip_continuous_model)
                guide.text = ""

                // Turning jigsaw on sets step to 1. It hides the continuous button, shows
                // the palaces and return buttons, and hides the ll_shuiyin, ll_weizhi and mark
                // views.
                if (activity.jigsawEnabled) {
                    // step is 1 while jigsaw is on and 0 while it is off, which matches the flag
                    // set above.
                    activity.step = 1
                    val drawable: Drawable = activity.resources.getDrawable(2131558459, null)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    val tv: TextView = activity.findViewById(R.id.home_camera_image_jigsaw)
                    tv.setCompoundDrawables(null, drawable, null, null)

                    // The continuous button is hidden while jigsaw is on, so after the reset above
                    // it stays idle and cannot be reached.
                    activity.findViewById<TextView>(R.id.home_camera_image_continuous).visibility =
                        View.GONE
                    // The palaces icon uses raw id 2131558465, the same id that the off branch
                    // gives the jigsaw icon.
                    val drawable2: Drawable =
                        activity.resources.getDrawable(2131558465, null)
                    drawable2.setBounds(
                        0,
                        0,
                        drawable2.minimumWidth,
                        drawable2.minimumHeight
                    )
                    activity.findViewById<TextView>(R.id.home_camera_image_palaces)
                        .setCompoundDrawables(null, drawable2, null, null)
                    activity.findViewById<TextView>(R.id.home_camera_image_palaces).visibility =
                            View.VISIBLE
                    activity.findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility =
                            View.VISIBLE
                    // These three views are hidden in jigsaw mode, and the off branch below shows
                    // them again.
                    activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                    activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                } else {
                    // The off branch undoes the on branch view by view, so two clicks restore
                    // every view that branch changed. The continuous reset above is not undone.
                    activity.step = 0

                    val drawable: Drawable =
                        activity.resources.getDrawable(2131558465, null)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    val tv: TextView = activity.findViewById(R.id.home_camera_image_jigsaw)
                    tv.setCompoundDrawables(null, drawable, null, null)

                    activity.findViewById<TextView>(R.id.home_camera_image_continuous).visibility =
                        View.VISIBLE
                    activity.findViewById<TextView>(R.id.home_camera_image_palaces).visibility =
                        View.GONE
                    activity.findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility =
                        View.GONE

                    activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
                    activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility =
                        View.VISIBLE
                }
                // This runs after either branch, so refreshUi sees the updated flag and
                // step.
                activity.refreshUi()
            } else {
                // Nothing is toggled on this path, so the user has to click again once the
                // permission is granted.
                HomeCameraActivity.requestCameraPermission(activity, 0, true)
            }
        }
    }

}

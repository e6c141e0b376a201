/*
 * Steps the camera preview through fixed proportions on each click. The current step is inferred
 * from activity.previewSize.height, compared against heights recomputed from previewWidth() and
 * the ratio fields, so the value each branch stores must match what the next check computes. Each
 * step also sets the proportion label, then updateLayout and startCamera apply it. Without camera
 * permission nothing changes and a permission request is made instead.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ui.camera

import android.Manifest
import android.util.DisplayMetrics
import android.util.Size
import android.widget.RelativeLayout
import android.widget.TextView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import app.camera.core.common.util.ClickActions
import app.camera.module.common.util.invokeAction

internal class ProportionHandler
constructor(private val activity: HomeCameraActivity) : ClickActions.OnEvent {
    override fun onEventClick() {
        activity.invokeAction {
            val rxPermissions = RxPermissions(activity)
            // isGranted only checks the current grant; it does not prompt.
            if (rxPermissions.isGranted(Manifest.permission.CAMERA)) {
                // Cycle the preview proportion: 3:4 -> 1:1 -> 9:16 -> full -> 3:4
                if (activity.previewSize.height == (activity.ratio43 * activity.previewWidth()).toInt()) {
                    // From 3:4 to 1:1: height equals width, e.g. a width of 1080 gives 1080 x
                    // 1080.
                    activity.previewSize =
                            Size(activity.previewWidth(), activity.previewWidth())
                    activity.findViewById<TextView>(R.id.home_camera_image_proportion).setText("1:1")

                } else if (activity.previewSize.height == activity.previewWidth()) {
                    // From 1:1 to 9:16: height is ratio169 times width truncated by toInt(), the
                    // same expression the next check computes.
                    activity.previewSize = Size(activity.previewWidth(),
                            (activity.ratio169 * activity.previewWidth()).toInt())
                    activity.findViewById<TextView>(R.id.home_camera_image_proportion)
                            .setText("9:16")
                } else if (activity.previewSize.height == (activity.ratio169 * activity.previewWidth()).toInt()) {
                    // Full mode takes the display height minus the top bar's bottom edge, e.g.
                    // 2340 - 200 = 2140 px.
                    val metrics = DisplayMetrics()
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics)
                    // Measuring does not reposition the view, so the bottom read below comes from
                    // its last layout pass.
                    activity.findViewById<RelativeLayout>(R.id.home_camera_top_all).measure(0, 0)
                    val screenAvailableHeight = metrics.heightPixels -
                            activity.findViewById<RelativeLayout>(R.id.home_camera_top_all).bottom
                    activity.previewSize = Size(activity.previewWidth(), screenAvailableHeight)
                    activity.findViewById<TextView>(R.id.home_camera_image_proportion)
                            .setText("full")
                } else {
                    // Catches full and any height matching no other step. It truncates with
                    // toInt() the same way as the first check, so 3:4 is recognised on the next
                    // click.
                    activity.previewSize = Size(activity.previewWidth(),
                            (activity.ratio43 * activity.previewWidth()).toInt())
                    activity.findViewById<TextView>(R.id.home_camera_image_proportion).setText("3:4")
                }
                // Runs after previewSize is set in every branch; updateLayout is called before
                // startCamera.
                activity.updateLayout()
                // Restarts the camera after the layout reflects the new previewSize.
                activity.startCamera()
            } else {
                // previewSize and the label stay unchanged here; the companion request is made
                // with 0 and true.
                HomeCameraActivity.requestCameraPermission(activity, 0, true)
            }
        }
    }

}

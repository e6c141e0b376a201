package app.core.module.home.capture.listener

import android.view.View
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity

/**
 * Runs once the location permission is granted: shows the progress in place of the location
 * button and starts one location; HomeCityCallback restores the button with the result.
 */
class StartLocationCallback(val activity: HomeCameraActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<View>(R.id.ll_weizhi_nom).visibility = View.GONE
        activity.findViewById<View>(R.id.pb_weizhi_progress).visibility = View.VISIBLE
        activity.locationHandler?.mLocationClient?.startLocation()
    }
}

package app.main.feature.tools.home.page.fragment

import android.content.Intent

import com.milavan.hzsc.camera.feature.imagetools.mark.WatermarkCameraActivity

import common.util.ActivityUtils
import app.main.feature.tools.widget.ClickActions

class CameraLaunchListener(private val fragment: SafeApiCallContinuation) :
    ClickActions.OnEventClickListener {
    override fun onEventClick() {
        // requireActivity throws if the fragment is detached; the camera starts only when the
        // runWithPermission callback runs.
        ActivityUtils.runWithPermission(fragment.requireActivity()) {
            fragment.startActivity(
                Intent(
                    fragment.requireContext(), WatermarkCameraActivity::class.java
                )
            )
        }
    }
}

/*
 * Handles a click by starting the watermark camera screen from the callback given to
 * ActivityUtils.checkCameraPermission.
 */
package app.main.feature.tools.home.page.fragment

import android.content.Intent

import com.milavan.hzsc.camera.feature.imagetools.mark.WatermarkCameraActivity

import common.util.ActivityUtils
import app.camera.core.common.util.ClickActions
import app.camera.ui.main.home.tools.page.ToolsFragment

class WatermarkClickHandler(private val fragment: ToolsFragment) :
    ClickActions.OnEvent {
    override fun onEventClick() {
        // The activity is started only inside this callback, so nothing opens unless the
        // permission check calls it.
        ActivityUtils.checkCameraPermission(fragment.requireActivity()) {
            fragment.startActivity(
                Intent(
                    fragment.requireContext(), WatermarkCameraActivity::class.java
                )
            )
        }
    }
}

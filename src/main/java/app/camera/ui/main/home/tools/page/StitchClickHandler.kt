/*
 * On click, builds an Intent for ChoosePictureActivity from the fragment's context and starts it
 * inside a lambda given to ActivityUtils.runIfAgreed with the host activity.
 */
package app.camera.ui.main.home.tools.page

import android.content.Intent
import app.camera.core.common.util.ClickActions
import com.milavan.hzsc.camera.feature.imagetools.stitch.ChoosePictureActivity
import common.util.ActivityUtils

class StitchClickHandler(private val fragment: ToolsFragment?) : ClickActions.OnEvent {
    override fun onEventClick() {
        // The !! throws NullPointerException if the handler was constructed with a null fragment.
        val activity = fragment!!.requireActivity()
        ActivityUtils.runIfAgreed(activity, {
            fragment.startActivity(
                Intent(
                    fragment.requireContext(),
                    ChoosePictureActivity::class.java
                )
            )
        });
    }
}

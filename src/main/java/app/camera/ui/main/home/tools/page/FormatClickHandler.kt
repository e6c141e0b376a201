/*
 * Click handler that builds an Intent for PhotoFormatListActivity from the fragment's context and
 * passes a lambda that starts it to ActivityUtils.runIfAgreed, along with the host activity.
 */
package app.camera.ui.main.home.tools.page

import android.content.Intent
import app.camera.core.common.util.ClickActions
import com.milavan.hzsc.camera.feature.imagetools.format.PhotoFormatListActivity
import common.util.ActivityUtils

class FormatClickHandler(private val fragment: ToolsFragment?) : ClickActions.OnEvent {

    override fun onEventClick() {
        // Throws NullPointerException when the handler was built with a null fragment.
        val activity = fragment!!.requireActivity()
        ActivityUtils.runIfAgreed(activity, {
            fragment.startActivity(
                Intent(
                    fragment.requireContext(),
                    PhotoFormatListActivity::class.java
                )
            )
        });
    }

}

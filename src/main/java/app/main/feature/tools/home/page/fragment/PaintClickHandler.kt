/*
 * Handles a click on the tools page by asking the fragment to open feature 6.
 */
package app.main.feature.tools.home.page.fragment

import app.camera.core.common.util.ClickActions
import app.camera.ui.main.home.tools.page.ToolsFragment

class PaintClickHandler(private val fragment: ToolsFragment) :
    ClickActions.OnEvent {
    override fun onEventClick() {
        fragment.openFeature(6)
    }
}

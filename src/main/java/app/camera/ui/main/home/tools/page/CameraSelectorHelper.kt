/*
 * On click, calls ToolsFragment.startPictureRefresh on the non-null fragment with the fixed from
 * value 7.
 */
package app.camera.ui.main.home.tools.page

import app.camera.core.common.util.ClickActions

class TextClickHandler(private val fragment: ToolsFragment?) : ClickActions.OnEvent {
    override fun onEventClick() {
        ToolsFragment.startPictureRefresh(fragment!!, 7)
    }
}

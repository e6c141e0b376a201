package app.camera.ui.main.home.tools.page

import app.camera.core.common.util.ClickActions

class CameraSelectorHelper(private val fragment: SafeApiCallContinuation?) : ClickActions.OnEvent {
    override fun onEventClick() {
        // Throws on a null fragment; 7 is forwarded unchanged as from.
        SafeApiCallContinuation.startPictureRefresh(fragment!!, 7)
    }
}

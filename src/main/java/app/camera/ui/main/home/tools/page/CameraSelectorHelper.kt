package app.camera.ui.main.home.tools.page

import app.camera.ui.main.event.ClickActions

class CameraSelectorHelper(private val fragment: SafeApiCallContinuation?) : ClickActions.OnEventClickListener {
    override fun onEventClick() {
        // Throws on a null fragment; 7 is forwarded unchanged as from.
        SafeApiCallContinuation.startPictureRefresh(fragment!!, 7)
    }
}

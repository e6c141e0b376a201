package app.camera.core.common.util

object ClickActions {
    // Forwards an emitted click event to the listener; the event value itself is unused.
    @JvmStatic
    fun onClick(eventListener: OnEvent, v: Void?) {
        eventListener.onEventClick()
    }

    /**
     * Item clicks reach the same onEventClick as plain clicks, and no item identity is passed
     * through.
     */
    @JvmStatic
    fun onItemClick(eventListener: OnEvent, v: Void?) {
        eventListener.onEventClick()
    }

    interface OnEvent {
        fun onEventClick()
    }
}

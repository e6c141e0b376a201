package app.main.feature.tools.home.page.fragment

import app.main.feature.tools.widget.ClickActions

/**
 * The fragment is held only so clicks can be forwarded to it.
 */
class ClickEventSubscriber(private val fragment: SafeApiCallContinuation) :
    ClickActions.OnEventClickListener {
    override fun onEventClick() {
        fragment.openFeature(6)
    }
}

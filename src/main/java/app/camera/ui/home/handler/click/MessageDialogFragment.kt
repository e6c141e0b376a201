package app.camera.ui.home.handler.click

import app.camera.ui.home.event.callback.RxBusCallBack
import app.camera.ui.home.helper.CameraSelectorHelper
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity

class MessageDialogFragment(
    private val activity: HomeCameraActivity
) : RxBusCallBack {

    /**
     * Click callback. The selector is not opened directly: openSelector runs inside the block
     * passed to showSelector, with 4 as its third argument.
     */
    override fun onEventClick() {
        CameraSelectorHelper.showSelector(
            activity,
            CameraSelectorHelper.selectorMode,
            4
        ) {
            CameraSelectorHelper.openSelector(activity, SelectorCallBack(activity))
        }
    }
}

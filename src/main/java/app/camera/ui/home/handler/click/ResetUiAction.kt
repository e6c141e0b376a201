/*
 * A function object that calls HomeCameraActivity.resetUi on its held activity when invoked.
 */
package app.camera.ui.home.handler.click

import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity

class ResetUiAction(private val activity: HomeCameraActivity) : () -> Unit {
    override fun invoke() {
        HomeCameraActivity.resetUi(activity)
    }
}

/*
 * Handles a click by stopping the activity's countdown, then saving to the album on the main
 * thread, showing a toast, and closing the preview half a second later.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.home.handler

import app.camera.core.common.util.ClickActions
import common.util.AppInfo
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CancelHandler (private val activity: HomeCameraActivity) : ClickActions.OnEvent {
    override fun onEventClick() {
        // Both the timer and the coroutine job are stopped before saving, so the countdown cannot
        // keep running while the preview closes. The job is skipped if it is null.
        activity.countdownTimer.stop()
        activity.countdownJob?.cancel()
        CoroutineScope(Dispatchers.Main).launch {
            HomeCameraActivity.saveToAlbum(activity)
            AppInfo.showToast("已保存到相册")
            // The 500 ms pause keeps the preview open briefly after the toast appears.
            delay(500)
            HomeCameraActivity.closePreview(activity)
        }
    }
}

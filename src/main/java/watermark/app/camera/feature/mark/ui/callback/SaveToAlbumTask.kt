/*
 * Counts how many paths the preview activity's saveToAlbum accepts. On the UI thread it then
 * clears the saving flag, closes the progress dialog and picks a toast from that count.
 */
package watermark.app.camera.feature.mark.ui.callback

import android.util.Log
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.imagetools.mark.WatermarkPreviewActivity
import common.util.AppInfo

// Saves every path to the gallery, then reports the result on the UI thread
class SaveToAlbumTask(
    val activity: WatermarkPreviewActivity,
    val paths: List<String>
) : () -> Unit {
    override fun invoke() {
        var ok = 0
        // A thrown exception stops the loop but keeps the count so far, so a failure on the third
        // of five paths still reports 2/5.
        try {
            val appName = activity.resources.getString(R.string.app_name)
            for (path in paths) {
                if (activity.saveToAlbum(path, appName)) {
                    ok++
                }
            }
        } catch (e: Exception) {
            Log.e("WMPreview", "保存相册失败", e)
        }
        activity.runOnUiThread { showResult(activity, ok, paths) }
    }

    companion object {
        private fun showResult(activity: WatermarkPreviewActivity, ok: Int, paths: List<String>) {
            activity.isSaving = false
            activity.dismissProgressDialog()
            when {
                // An empty list lands here too, since 0 equals 0; only a non-empty list with zero
                // saves keeps the screen open.
                ok == paths.size -> { AppInfo.showToast("保存成功"); activity.finish() }
                ok > 0 -> { AppInfo.showToast("部分保存成功 $ok/${paths.size}"); activity.finish() }
                else -> AppInfo.showToast("保存失败")
            }
        }
    }
}

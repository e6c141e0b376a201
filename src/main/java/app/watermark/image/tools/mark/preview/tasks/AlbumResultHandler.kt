/*
 * Turns the loaded image paths into album entries, recounts the chosen ones, writes that count
 * into the selector label and hands the list to the adapter. It writes the activity's shared
 * albumList and selectedCount directly.
 */
package app.watermark.image.tools.mark.preview.tasks

import android.widget.TextView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.imagetools.mark.WatermarkAlbumActivity
import com.milavan.hzsc.camera.feature.imagetools.mark.model.WatermarkAlbumBean

/**
 * Fills the album list with the loaded image paths and updates the selection counter.
 */
internal class AlbumResultHandler(private val activity: WatermarkAlbumActivity) : (List<String>) -> Unit {
    override fun invoke(paths: List<String>) {
        // A finishing activity is left alone, so its views and adapter are not updated.
        if (activity.isFinishing) return
        activity.albumList.clear()
        paths.forEach { activity.albumList.add(WatermarkAlbumBean(it)) }
        // The count is recomputed from the rebuilt list, so empty paths give zero.
        activity.selectedCount = activity.albumList.count { it.isChoose }
        activity.findViewById<TextView>(R.id.wm_tv_selector_number).text = StringBuilder("\u5df2\u9009\u62e9\u56fe\u7247").append(activity.selectedCount).append('\u5f20').toString()
        // The adapter receives the activity's own albumList instance.
        activity.adapter.setNewInstance(activity.albumList)
    }
}

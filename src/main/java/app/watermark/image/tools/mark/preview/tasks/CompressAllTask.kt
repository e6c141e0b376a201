/*
 * Starts one Luban compression per path, each with its own WatermarkCompressListener. The
 * listeners share the processed counter and total, so the last one to finish closes the progress
 * dialog.
 */
package app.watermark.image.tools.mark.preview.tasks

import android.util.Log
import com.milavan.hzsc.camera.feature.imagetools.mark.WatermarkPreviewActivity
import top.zibin.luban.Luban
import kotlin.jvm.internal.Ref

/**
 * Starts a Luban compression for every path; each result is handled by [WatermarkCompressListener].
 */
internal class CompressAllTask(
    private val paths: ArrayList<String>,
    private val activity: WatermarkPreviewActivity,
    private val savePath: String,
    private val processed: Ref.IntRef,
    private val total: Int,
) : () -> Unit {
    override fun invoke() {
        // The index is the path's position, passed on so each result stays tied to its source
        // photo.
        paths.forEachIndexed { index, path ->
            try {
                // ignoreBy(100) makes Luban skip compressing files smaller than 100 KB.
                Luban.with(activity).load(path).ignoreBy(100).setCompressListener(WatermarkCompressListener(activity, savePath, index, processed, total)).launch()
            } catch (e: Exception) {
                Log.e("WMPreview", "\u5904\u7406\u5931\u8d25", e)
            }
        }
    }
}

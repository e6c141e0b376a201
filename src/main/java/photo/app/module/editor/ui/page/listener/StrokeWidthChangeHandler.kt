/*
 * Sets the drawing view's stroke width to the seek bar's progress, as a suspend callback.
 */
package photo.app.module.editor.ui.page.listener

import android.widget.SeekBar
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.imagetools.canvas.PhotoEditBaseActivity
import com.milavan.hzsc.camera.feature.imagetools.canvas.surface.DrawPaintView
import kotlinx.coroutines.CoroutineScope

/**
 * 画笔大小改变
 */
class StrokeWidthChangeHandler(private val activity: PhotoEditBaseActivity) : suspend (CoroutineScope, SeekBar?, Int, Boolean) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, bar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Programmatic changes resize the stroke too, since fromUser is ignored.
        activity.findViewById<DrawPaintView>(R.id.camera_draw_paint_view).setStrokeWidth(progress)
    }
}

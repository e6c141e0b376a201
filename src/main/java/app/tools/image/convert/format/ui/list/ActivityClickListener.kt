/*
 * Wraps a FormatConversionActivity as a no-argument function whose invocation calls
 * FormatConversionActivity.dismissFormatList with that activity.
 */
package app.tools.image.convert.format.ui.list;

import com.milavan.hzsc.camera.feature.imagetools.format.FormatConversionActivity

class DismissFormatListAction(private val activity: FormatConversionActivity) : () -> Unit {
    override operator fun invoke() {
        FormatConversionActivity.dismissFormatList(activity)
    }
}

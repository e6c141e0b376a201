package app.tools.image.convert.format.ui.list;

import com.milavan.hzsc.camera.feature.imagetools.format.PhotoFormatListActivity

/**
 * Turns dismissing the activity's format list into a no-argument callback.
 */
class ActivityClickListener(private val activity: PhotoFormatListActivity) : () -> Unit {
    override operator fun invoke() {
        PhotoFormatListActivity.dismissFormatList(activity)
    }
}

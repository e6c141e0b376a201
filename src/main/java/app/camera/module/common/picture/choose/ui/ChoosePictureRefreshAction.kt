/*
 * Exposes the activity's picture refresh as a no-argument function, each call forwarding to
 * refreshPictures.
 */
package app.camera.module.common.picture.choose.ui

import com.milavan.hzsc.camera.feature.imagetools.stitch.ChoosePictureActivity

class ChoosePictureRefreshAction(private val activity: ChoosePictureActivity) : () -> Unit {

    override fun invoke() {
        activity.refreshPictures()
    }
}

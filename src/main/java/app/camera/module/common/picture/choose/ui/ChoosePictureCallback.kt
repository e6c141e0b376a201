/*
 * Receives a list of picture paths and replaces the activity's picture list with them, each
 * wrapped as a ChoosePicBean with type 1.
 */
package app.camera.module.common.picture.choose.ui

import com.milavan.hzsc.camera.feature.imagetools.stitch.ChoosePictureActivity
import com.milavan.hzsc.camera.feature.imagetools.stitch.model.ChoosePicBean

class ChoosePictureCallback(private val activity: ChoosePictureActivity) : (List<String>) -> Unit {

    override fun invoke(result: List<String>) {
        if (activity.isFinishing) return //activity结束时不进行回调
        //更新数据
        activity.pictures.clear()
        for (item in result) {
            activity.pictures.add(
                ChoosePicBean(
                    item,
                    1
                )
            )
        }
        // The adapter may be null, in which case the list changes but nothing is redrawn.
        activity.pictureAdapter?.setList(activity.pictures)
    }
}

/*
 * Handles text from the watermark input dialog. Empty input clears the edited photo and reloads
 * the original paths. Other input builds an edited photo from copied paths and starts
 * CompressAllTask on a new thread with that text.
 */
package app.watermark.camera.feature.imagetools.mark.listener

import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.imagetools.mark.WatermarkPreviewActivity
import com.milavan.hzsc.camera.feature.imagetools.mark.model.WatermarkPhoto
import app.main.module.camera.ui.view.dialog.common.WatermarkInputDialog
import app.watermark.image.tools.mark.preview.tasks.CompressAllTask
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

class PreviewInputListener(
    val activity: WatermarkPreviewActivity): WatermarkInputDialog.InputListener {

    override fun onInput(content: String) {
        if (content.isEmpty()){
            activity.editedPhoto = null
            activity.originalPhoto?.let {
                activity.adapter.setNewInstance(ArrayList(it.paths ?: emptyList()))
            }
        }else{
            activity.originalPhoto?.let { photo ->
                val listPath = photo.paths?.let {
                    ArrayList(it)
                }

                listPath?.let {
                    // A second copy, so the edited photo and the task's list are separate lists.
                    val srcPaths = ArrayList(it)
                    activity.editedPhoto = WatermarkPhoto(srcPaths,photo.title,photo.creatTime)

                    activity.showProgressDialog(R.string.app_name)

                    // shared state of the background compression of all paths
                    val compressRef = Ref.IntRef()
                    // If originalPhoto or its paths are null, no dialog is shown and no thread
                    // starts.
                    thread(block = CompressAllTask(it,activity,content,
                        compressRef,it.size))
                }
            }
        }
    }
}

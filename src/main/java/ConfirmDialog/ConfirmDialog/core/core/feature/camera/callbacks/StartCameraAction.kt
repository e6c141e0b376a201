/*
 * Starts or rebinds the picture activity's camera. With no executor it runs the full startCamera
 * path, with an executor but no bound camera it only rebinds, and once bound it does nothing.
 */
package ConfirmDialog.ConfirmDialog.core.core.feature.camera.callbacks

import androidx.camera.view.PreviewView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.imagetools.picker.TakePictureActivity

class StartCameraAction(val activity:TakePictureActivity) : () -> Unit {

    override fun invoke()  {
        if (activity.cameraExecutor == null) {
            activity.startCamera()
        } else if (!activity.cameraBound) {
            val pvTakePicturePreview: PreviewView = activity.findViewById(R.id.pv_take_picture_preview)
            // post queues the rebind on the preview view's UI thread instead of binding
            // immediately.
            pvTakePicturePreview.post { TakePictureActivity.postBindCamera(activity) }
        }
    }

}

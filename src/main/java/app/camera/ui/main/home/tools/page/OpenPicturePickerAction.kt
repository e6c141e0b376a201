package app.camera.ui.main.home.tools.page

import android.content.Intent
import com.milavan.hzsc.camera.feature.imagetools.picker.SelectPictureActivity

/**
 * Opens the picture picker for one editing tool; from is the camera_type (6 paint, 7 text,
 * 8 sticker) that SelectPictureActivity hands on to the editor.
 */
class OpenPicturePickerAction(private val fragment: ToolsFragment, private val from: Int) : () -> Unit {
    override fun invoke() {
        fragment.startActivity(Intent(fragment.requireContext(), SelectPictureActivity::class.java).putExtra("camera_type", from))
    }
}

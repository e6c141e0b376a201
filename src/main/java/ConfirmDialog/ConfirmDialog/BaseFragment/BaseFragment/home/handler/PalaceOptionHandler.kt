/*
 * Reacts to a choice in the palace options popup. It stores the chosen mode as the activity's
 * step, refreshes the activity's UI, and swaps the top icon of the palace TextView to match. Modes
 * 1 to 6 each map to one drawable resource id. Any other value still sets the step and refreshes,
 * but leaves the icon unchanged.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.home.handler

import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ConfirmDialog.PalaceOptionsPopup.OnOptionSelectedListener
import android.annotation.SuppressLint
import android.widget.TextView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity

class PalaceOptionHandler (private val activity: HomeCameraActivity) : OnOptionSelectedListener {
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onOptionSelected(mode: Int) {
        // Step is assigned before refreshUi is called, so anything refreshUi reads from step sees
        // the new mode.
        activity.step = mode
        activity.refreshUi()
        when(mode){
            1->{
                // Each branch loads its resource with a null theme. The ids are consecutive, so
                // mode 3 loads the id two above mode 1's.
                val drawable = activity.resources.getDrawable(2131558465, null)
                // setCompoundDrawables does not size drawables itself, so the bounds are set to
                // the drawable's minimum width and height first.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                // Only the top slot gets the icon. Passing null for left, right and bottom clears
                // any drawables there.
                activity.findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null, drawable, null, null)
            }
            2->{
                val drawable = activity.resources.getDrawable(2131558466, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null, drawable, null, null)
            }
            3->{
                val drawable = activity.resources.getDrawable(2131558467, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null, drawable, null, null)
            }
            4->{
                val drawable = activity.resources.getDrawable(2131558468, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null, drawable, null, null)
            }
            5->{
                val drawable = activity.resources.getDrawable(2131558469, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null, drawable, null, null)
            }
            6->{
                val drawable = activity.resources.getDrawable(2131558470, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null, drawable, null, null)
            }
        }
    }

}

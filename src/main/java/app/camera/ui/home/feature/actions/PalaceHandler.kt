/*
 * Handles a click on the palace button by showing the activity's popup window anchored to that
 * button. It then syncs the popup's six check options to the current step value. Both parts act
 * only when the activity holds a popupWindow.
 */
package app.camera.ui.home.feature.actions

import android.widget.TextView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import app.camera.core.common.util.ClickActions

// Shows the palace popup above its button and checks the option for the current palace index.
class PalaceHandler(private val activity: HomeCameraActivity): ClickActions.OnEvent {

    override fun onEventClick() {

        // Copying the property to a local lets the null check smart-cast it for the run block
        // below.
        val popupWindow = activity.popupWindow
        if (null != popupWindow) {
//            showAsDropDown : 下拉
            popupWindow.run {
                // Skipping the show call when the popup is already up means repeated clicks leave
                // it in place instead of showing it again.
                if (!isShowing) {
                    val view = activity.findViewById<TextView>(R.id.home_camera_image_palaces)
                    // With yoff = -height - 10, the popup's top lands 10 px above the anchor's top
                    // instead of at its bottom, and xoff shifts it 10 px left; for example, a 120
                    // px button gives yoff = -130.
                    this.showAsDropDown(view, -10, -view.height -10)
                }
            }
            activity.run {
                // Nothing is checked or cleared when popupWindow is null.
                activity.popupWindow?.run {
                    // step picks the one option to check and unchecks the other five, so with step
                    // 3 only option3 ends up checked; a step outside 1 to 6 leaves every option as
                    // it was.
                    when (step) {
                        1 -> {
                            // The safe calls skip any null option, so one missing option does not
                            // stop the others from being set.
                            option1?.isChecked = true
                            option2?.isChecked = false
                            option3?.isChecked = false
                            option4?.isChecked = false
                            option5?.isChecked = false
                            option6?.isChecked = false
                        }
                        2 -> {
                            option1?.isChecked = false
                            option2?.isChecked = true
                            option3?.isChecked = false
                            option4?.isChecked = false
                            option5?.isChecked = false
                            option6?.isChecked = false
                        }
                        3 -> {
                            option1?.isChecked = false
                            option2?.isChecked = false
                            option3?.isChecked = true
                            option4?.isChecked = false
                            option5?.isChecked = false
                            option6?.isChecked = false
                        }
                        4 -> {
                            option1?.isChecked = false
                            option2?.isChecked = false
                            option3?.isChecked = false
                            option4?.isChecked = true
                            option5?.isChecked = false
                            option6?.isChecked = false
                        }
                        5 -> {
                            option1?.isChecked = false
                            option2?.isChecked = false
                            option3?.isChecked = false
                            option4?.isChecked = false
                            option5?.isChecked = true
                            option6?.isChecked = false
                        }
                        6 -> {
                            option1?.isChecked = false
                            option2?.isChecked = false
                            option3?.isChecked = false
                            option4?.isChecked = false
                            option5?.isChecked = false
                            option6?.isChecked = true
                        }
                    }
                }
            }
        }
    }
}

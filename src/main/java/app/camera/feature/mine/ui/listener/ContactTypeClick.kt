/*
 * Applies a picked contact-type index to FeedbackActivity: it saves the index, shows the matching
 * contactTypes label, then refreshes the hint.
 */
package app.camera.feature.mine.ui.listener

import android.widget.TextView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.mine.FeedbackActivity

class ContactTypeClick(
    private val activity: FeedbackActivity,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        activity.contactType = index
        activity.findViewById<TextView>(R.id.tv_contact_type).text =
            activity.contactTypes[index]
        // Runs after contactType is set, so it sees the new index.
        activity.updateContactHint()
    }
}

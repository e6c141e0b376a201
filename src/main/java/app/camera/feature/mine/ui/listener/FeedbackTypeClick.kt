/*
 * Applies a picked feedback-type index: each feedbackTypes pair gives the shown text (first) and
 * the stored feedbackType value (second).
 */
package app.camera.feature.mine.ui.listener

import android.widget.TextView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.mine.FeedbackActivity

class FeedbackTypeClick(
    private val activity: FeedbackActivity
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // The index must lie within feedbackTypes, or this lookup throws.
        activity.feedbackType = activity.feedbackTypes[index].second
        activity.findViewById<TextView>(R.id.tv_feedback_type).text = activity.feedbackTypes[index].first
    }
}

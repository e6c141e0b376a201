/*
 * Sends one feedback record through the view model's repository on the IO dispatcher and, on
 * success, publishes the returned data to the model's message state; any other result is ignored.
 */
package ConfirmDialog.ConfirmDialog.feedback.model.task

import com.milavan.hzsc.camera.bean.CommonResultData
import com.milavan.hzsc.camera.bean.Feedback
import com.milavan.hzsc.camera.model.FeedbackViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetFeedbackBlock(
    private val model: FeedbackViewModel,
    private val feedback: Feedback
) {

    suspend operator fun invoke() {
        // The repository call runs on IO, and invoke suspends until it returns before the result
        // is checked.
        val result = withContext(Dispatchers.IO) {
            model.repository.feedback(feedback)
        }
        when (result) {
            is CommonResultData.Success -> {
                model.messageState.value = result.data
            }
            else -> {}
        }
    }
}

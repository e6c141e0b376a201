package ConfirmDialog.ConfirmDialog.feedback.model.task

import com.milavan.hzsc.camera.bean.CommonResultData
import com.milavan.hzsc.camera.bean.Feedback
import com.milavan.hzsc.camera.model.FeedbackViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ubb2dubb2dubb2cubb28ubb2cubb28ubb28ubb2cubb2d.ubb28ubb2dubb2cubb28ubb28ubb2cubb33ubb28.ubb28ubb2cubb28ubb33ubb28ubb2dubb2dubb33ubb2c

class GetFeedbackBlock(
    private val model: FeedbackViewModel,
    private val feedback: Feedback
) {

    suspend operator fun invoke() {
        // The repository call runs on the IO dispatcher; the result is handled back on the
        // caller's dispatcher.
        val loginState = withContext(Dispatchers.IO) {
            model.repository.feedback(feedback)
        }
        // Only a Success result updates messageState; any other result leaves it unchanged.
        when (loginState) {
            is CommonResultData.Success -> {
                // The state is exposed read-only; the view model writes through the mutable type.
                (model.messageState as ubb28ubb2cubb28ubb33ubb28ubb2dubb2dubb33ubb2c<Any?>).value = loginState.data
            }
            else -> {}
        }
    }
}

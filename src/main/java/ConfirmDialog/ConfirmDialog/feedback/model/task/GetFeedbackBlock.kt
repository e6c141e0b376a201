package ConfirmDialog.ConfirmDialog.feedback.model.task

import com.milavan.hzsc.camera.bean.CommonResultData
import com.milavan.hzsc.camera.bean.Feedback
import com.milavan.hzsc.camera.model.FeedbackViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.lifecycle.MutableLiveData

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
                (model.messageState as MutableLiveData<Any?>).value = loginState.data
            }
            else -> {}
        }
    }
}

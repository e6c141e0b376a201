/*
 * Submits a Feedback to the data source and returns its CommonResultData as is, with no mapping or
 * caching added at this layer.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.model.repository

import com.milavan.hzsc.camera.bean.CommonResultData
import com.milavan.hzsc.camera.bean.Feedback
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.model.repository.datasource.FeedbackDataSource
import kotlinx.coroutines.coroutineScope

/**
 * class: 反馈仓库类
 */
class FeedbackRepository(
    private val feedbackDataSource: FeedbackDataSource
) {

    suspend fun feedback(feedback: Feedback): CommonResultData<String>{
        // Suspends until the request finishes, then returns its result.
        return coroutineScope {
            feedbackDataSource.requestFeedback(feedback)
        }
    }

}

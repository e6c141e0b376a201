/*
 * Holds a feedback repository and a message LiveData, and submits feedback by running a
 * GetFeedbackBlock task on the view model's coroutine scope.
 */
package com.milavan.hzsc.camera.model

import com.milavan.hzsc.camera.model.base.BaseViewModel

import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.model.repository.FeedbackRepository
import ConfirmDialog.ConfirmDialog.feedback.model.task.GetFeedbackBlock
import androidx.lifecycle.viewModelScope
import com.milavan.hzsc.camera.bean.Feedback
import kotlinx.coroutines.launch

import androidx.lifecycle.MutableLiveData

class FeedbackViewModel(feedbackRepository: FeedbackRepository) : BaseViewModel() {
    @JvmField
    val repository: FeedbackRepository = feedbackRepository

    @JvmField
    val messageState: MutableLiveData<String> = MutableLiveData()

    fun submit(feedback: Feedback) {
        // The block is handed this view model, whose public fields it can reach; viewModelScope
        // cancels the launch when the model is cleared.
        viewModelScope.launch { GetFeedbackBlock(this@FeedbackViewModel, feedback)() }
    }
}

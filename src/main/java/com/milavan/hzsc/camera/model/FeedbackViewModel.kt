package com.milavan.hzsc.camera.model

import com.milavan.hzsc.camera.model.base.BaseViewModel

import app.data.feedback.repository.source.impl.FeedbackRepository

import androidx.lifecycle.MutableLiveData

class FeedbackViewModel(feedbackRepository: FeedbackRepository) : BaseViewModel() {
    @JvmField
    val repository: FeedbackRepository = feedbackRepository

    /**
     * Starts with no value: reads return null and observers get nothing until the first set.
     */
    @JvmField
    val messageState: MutableLiveData<String> = MutableLiveData()
}

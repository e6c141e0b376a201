package com.milavan.hzsc.camera.feature.base

import android.os.Bundle
import com.milavan.hzsc.camera.feature.mine.FeedbackActivity
import com.milavan.hzsc.camera.model.FeedbackViewModel
import com.milavan.hzsc.camera.model.base.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

abstract class QTBaseVMActivity<VM: BaseViewModel>: QTBaseActivity() {

    protected lateinit var mViewModel: VM

    override fun initActivity(savedInstanceState: Bundle?) {
        val activity = this as FeedbackActivity
        this.mViewModel = activity.getViewModel<FeedbackViewModel>()
        activity.mViewModel.feedbackResult.observe(activity) { FeedbackActivity.handleFeedbackResult(activity, it) }
        // mViewModel and its observer are set before super, so initV and initD can already use
        // them.
        super.initActivity(savedInstanceState)
    }

}

/*
 * Before initV and initD run, gets mViewModel through Koin from the class passed as the VM type
 * argument, so both hooks can use it.
 */
package com.milavan.hzsc.camera.feature.base

import android.os.Bundle
import com.milavan.hzsc.camera.feature.mine.FeedbackActivity
import com.milavan.hzsc.camera.model.base.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModelForClass
import java.lang.reflect.ParameterizedType

abstract class QTBaseVMActivity<VM: BaseViewModel>: QTBaseActivity() {

    protected lateinit var mViewModel: VM

    /**
     * The cast needs the concrete class to extend QTBaseVMActivity<X> directly, because it reads
     * the type argument of the immediate superclass. For a FeedbackActivity, messageState is also
     * observed and each value is passed to handleFeedbackResult.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        // The view model is the one the subclass names as VM, e.g. FeedbackViewModel for
        // QTBaseVMActivity<FeedbackViewModel>.
        @Suppress("UNCHECKED_CAST")
        this.mViewModel = viewModelForClass(((javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>).kotlin).value
        (this as? FeedbackActivity)?.let { activity -> activity.mViewModel.messageState.observe(activity) { FeedbackActivity.handleFeedbackResult(activity, it) } }
        super.initActivity(savedInstanceState)
    }

}

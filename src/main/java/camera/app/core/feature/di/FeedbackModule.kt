/*
 * Declares a Koin module that builds a FeedbackViewModel, resolving its constructor argument with
 * get().
 */
package camera.app.core.feature.di

import com.milavan.hzsc.camera.model.FeedbackViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val feedbackModule = module {
    //viewModel 和activity绑定
    viewModel { FeedbackViewModel(get()) }
}

package camera.app.core.feature.di

import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.model.repository.FeedbackRepository
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.model.repository.datasource.FeedbackDataSource
import org.koin.dsl.module

/**
 * One shared FeedbackRepository per Koin container; get() resolves its constructor argument from the
 * loaded modules.
 */
val cameraModule = module {
    //Single单例
    single { FeedbackRepository(get()) }
    single { FeedbackDataSource() }
}

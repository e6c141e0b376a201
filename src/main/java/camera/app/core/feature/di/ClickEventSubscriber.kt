package camera.app.core.feature.di

import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.model.repository.BaseFragment as CameraRepository
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.model.repository.datasource.CameraSelectorHelper
import org.koin.dsl.module

/**
 * One shared CameraRepository per Koin container; get() resolves its constructor argument from the
 * loaded modules.
 */
val cameraModule = module {
    //Single单例
    single { CameraRepository(get()) }
    single { CameraSelectorHelper() }
}

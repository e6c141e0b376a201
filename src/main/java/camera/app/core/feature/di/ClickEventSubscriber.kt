package camera.app.core.feature.di

import camera.app.core.feature.data.repository.CameraRepository
import org.koin.dsl.module

/**
 * One shared CameraRepository per Koin container; get() resolves its constructor argument from the
 * loaded modules.
 */
val cameraModule = module {
    //Single单例
    single { CameraRepository(get()) }
}

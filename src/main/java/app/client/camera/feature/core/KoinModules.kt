package app.client.camera.feature.core

import app.client.camera.feature.service.core.ClickEventSubscriber
import app.client.camera.feature.service.core.selector.CameraSelectorService
import com.milavan.hzsc.camera.model.FeedbackViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val viewModelModule = module {
    // Callers must pass sessionId as a parameter; the repository is resolved from Koin.
    viewModel { (sessionId: String) -> FeedbackViewModel(get()) }
}

/**
 * Each single is created once and shared by every injection.
 */
val singleModule = module {
    single {
        CameraSelectorService()
    }

    single {
        ClickEventSubscriber()
    }
}

val modules = listOf(viewModelModule, singleModule)

/*
 * Starts the app's global Koin container with info-level logging, the application as Android
 * context, and both DI modules loaded.
 */
package camera.app.core.feature.di

import com.milavan.hzsc.camera.app.QTMyApplication
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class KoinSetup(private val myApplication: QTMyApplication) {

    operator fun invoke() {
        // Both modules share one container, so a get() in either can resolve definitions from the
        // other.
        startKoin {
            //使用Koin提供的 Logger
            androidLogger(Level.INFO)
            //使用Koin 提供的Context
            androidContext(myApplication)
            //加载依赖
            modules(cameraModule, feedbackModule)
        }

    }
}

package app.camera.module.common.thread

import android.os.Handler
import android.os.Looper

/** Runs blocks on the main thread. */
object MainThread {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(block: () -> Unit) {
        mainHandler.post(block)
    }
}

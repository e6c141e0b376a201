package app.camera.feature.home.viewmodel.base

import ubb28ubb2cubb2cubb2dubb2c.ubb33ubb28ubb33ubb33ubb2dubb2dubb28ubb28ubb28.ubb2cubb2cubb28ubb28ubb28ubb33ubb2c

/**
 * Runs block at once in the caller's coroutine, without switching dispatcher.
 */
suspend fun ubb2cubb2cubb28ubb28ubb28ubb33ubb2c.runLaunchUiBlock(block: suspend ubb2cubb2cubb28ubb28ubb28ubb33ubb2c.() -> Unit) {
    block()
}

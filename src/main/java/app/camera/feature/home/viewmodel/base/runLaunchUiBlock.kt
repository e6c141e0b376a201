/*
 * Invokes the block directly in the receiver scope and starts no new coroutine.
 */
package app.camera.feature.home.viewmodel.base

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.runLaunchUiBlock(block: suspend CoroutineScope.() -> Unit) {
    block()
}

package common.util

import android.util.Log

/**
 * Runs the block, logging instead of crashing when it throws.
 */
fun launchSafely(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        Log.e("launchSafely", "block failed", e)
    }
}

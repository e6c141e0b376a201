// Stand-in for Anko (org.jetbrains.anko:anko-sdk27-coroutines, not served on Maven Central):
// a SeekBar listener set up with a builder block.
package org.jetbrains.anko.sdk27.coroutines

import android.widget.SeekBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun SeekBar.onSeekBarChangeListener(init: __SeekBar_OnSeekBarChangeListener.() -> Unit) {
    val listener = __SeekBar_OnSeekBarChangeListener()
    listener.init()
    setOnSeekBarChangeListener(listener)
}

class __SeekBar_OnSeekBarChangeListener : SeekBar.OnSeekBarChangeListener {
    private var _onProgressChanged: (suspend CoroutineScope.(SeekBar?, Int, Boolean) -> Unit)? = null

    fun onProgressChanged(listener: suspend CoroutineScope.(SeekBar?, Int, Boolean) -> Unit) { _onProgressChanged = listener }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val handler = _onProgressChanged ?: return
        // as Anko: the handler runs as a coroutine on the main thread
        GlobalScope.launch(Dispatchers.Main) { handler(seekBar, progress, fromUser) }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}

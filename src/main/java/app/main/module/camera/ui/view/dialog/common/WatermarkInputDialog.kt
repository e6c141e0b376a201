/*
 * Collects watermark text of at most 30 characters and passes the trimmed text to the listener.
 * initView fills in the title, hint and length filter, and cancel only dismisses. Confirm taps are
 * throttled, so the handler reads the field, dismisses, notifies the listener and clears the field
 * for the next showing.
 */
package app.main.module.camera.ui.view.dialog.common

import android.app.Activity
import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView
import app.core.ui.view.dialog.common.base.BaseDialog
import app.camera.core.common.util.ClickActions
import com.jakewharton.rxbinding.view.RxView
import com.milavan.hzsc.camera.R
import java.util.concurrent.TimeUnit

class WatermarkInputDialog(context: Activity): BaseDialog(context) {
    var listener: InputListener? = null

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "添加水印"
        findViewById<EditText>(R.id.tv_content).hint = "请输入30字以下水印内容"
        findViewById<EditText>(R.id.tv_content).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
        val view = findViewById<TextView>(R.id.tv_confirm)
        val onEvent = object : ClickActions.OnEvent {
            override fun onEventClick() {
                // Blank input trims to an empty string, which is still passed on.
                val content = findViewById<EditText>(R.id.tv_content).text.toString().trim()
                dismiss()
                // With no listener set, the entered text is discarded.
                listener?.onInput(content)
                findViewById<EditText>(R.id.tv_content).setText("")
            }
        }
        // Ignore repeated taps within two seconds
        RxView.clicks(view)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { onEvent.onEventClick() }
    }

    override fun getLayoutId(): Int = R.layout.dialog_input

    override fun getWidthRatio(): Float = 0.8f

    interface InputListener {
        fun onInput(content: String)
    }
}

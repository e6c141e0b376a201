/*
 * Shows a dialog that asks for a file name. `initView` caps the field at 25 characters and
 * prefills it through `fillContent`. Cancel only dismisses the dialog. Confirm trims the input,
 * shows a toast and stays open if the result is empty, and otherwise dismisses and hands the name
 * to `listener`.
 */
package app.main.core.module.ui.view.widget.dialog

import android.content.Context
import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView

import com.jakewharton.rxbinding.view.RxView
import com.milavan.hzsc.camera.R

import java.util.concurrent.TimeUnit

import app.core.ui.view.dialog.common.base.BaseDialog

import common.util.AppInfo

import rx.schedulers.Schedulers

class FileNameInputDialog(context: Context, private var title: String, private var hint: String, private var content: String) : BaseDialog(context) {
    /**
     * May stay null, in which case a valid confirm only closes the dialog.
     */
    var listener: OnConfirmListener? = null

    override fun getLayoutId(): Int {
            return R.layout.layout_input
        }

    override fun initView() {
        findViewById<EditText>(R.id.tv_content).apply {
            // Uses the same 25-character limit that `fillContent` applies when it cuts the preset
            // content.
            this.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(25))
        }
        fillContent()
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            this.dismiss()
        }

        findViewById<TextView>(R.id.tv_confirm).apply {
            // taps within two seconds of the last handled one are ignored
            RxView.clicks(this).throttleFirst(2L, TimeUnit.SECONDS, Schedulers.computation()).subscribe {
                // Reads the field at tap time, so edits made after prefill count, and a name of
                // only spaces trims to empty and is rejected.
                val name = this@FileNameInputDialog.findViewById<EditText>(R.id.tv_content).text.toString().trim()
                if (name.isEmpty()) {
                    AppInfo.showToast("文件名称不能为空")
                    return@subscribe
                }
                this@FileNameInputDialog.dismiss()
                listener?.onConfirm(name)
            }
        }
    }

    private fun fillContent() {
        findViewById<EditText>(R.id.tv_content)?.apply {
            // Starts at 0, so the cursor moves only when prefilled text exists; for example,
            // content "report" puts it at 6, after the last character.
            var max = 0
            this@FileNameInputDialog.findViewById<TextView>(R.id.tv_title)?.let {
                it.text = title
            }
            this.hint = this@FileNameInputDialog.hint
            this.setText(if (this@FileNameInputDialog.content.length > 25) this@FileNameInputDialog.content.substring(0, 25) else this@FileNameInputDialog.content)
            val text = this.text
            if (text != null) {
                max = Math.max(max, text.length)
            }
            if (max > 0) {
                this.setSelection(max)
            }
        }
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    interface OnConfirmListener {
        fun onConfirm(name: String)
    }
}

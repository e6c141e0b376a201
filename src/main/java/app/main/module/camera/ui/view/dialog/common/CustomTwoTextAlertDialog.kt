package app.main.module.camera.ui.view.dialog.common

import android.app.Activity
import android.widget.TextView
import app.core.ui.view.dialog.common.base.BaseDialog
import com.milavan.hzsc.camera.R

class CustomTwoTextAlertDialog(context: Activity, var title: String, var content: String) : BaseDialog(context) {
    var cancelCallback: (() -> Unit)? = null
    var confirmCallback: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_wateremark

    override fun getWidthRatio(): Float = 0.8f

    override fun initView() {
        refreshTexts()
        findViewById<TextView>(R.id.wm_tip_tv_cancle).setOnClickListener {
            cancelCallback?.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.wm_tip_tv_confirm).setOnClickListener {
            confirmCallback?.invoke()
            dismiss()
        }
    }

    fun update(newTitle: String, newContent: String) {
        this.title = newTitle
        this.content = newContent
        // Before the dialog is first created only the fields change; initView calls refreshTexts,
        // so the stored title and content appear then. Once created, a hidden dialog is refreshed too.
        if(window?.peekDecorView() != null){
            refreshTexts()
        }
    }

    fun refreshTexts() {
        // Safe calls skip a view that findViewById cannot find instead of throwing.
        findViewById<TextView>(R.id.wm_tip_tv_title)?.text = title
        findViewById<TextView>(R.id.wm_tip_tv_content)?.text = content
    }
}

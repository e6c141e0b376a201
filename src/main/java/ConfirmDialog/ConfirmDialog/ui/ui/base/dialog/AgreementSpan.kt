package ConfirmDialog.ConfirmDialog.ui.ui.base.dialog

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.milavan.hzsc.camera.feature.webview.H5Activity

/** The user-agreement link of the consent dialog; the twin of PrivacyPolicySpan. */
class AgreementSpan(val mDialog: BaseDialog, val color: Int) : ClickableSpan() {

    override fun onClick(view: View) {
        val ctx = mDialog.context
        val intent = Intent()
        intent.putExtra("url", "user_agreement")
        intent.putExtra("title", "用户服务协议")
        intent.putExtra("type", 1)
        intent.setClass(ctx, H5Activity::class.java)
        ctx.startActivity(intent)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = color
        ds.isUnderlineText = false
    }
}

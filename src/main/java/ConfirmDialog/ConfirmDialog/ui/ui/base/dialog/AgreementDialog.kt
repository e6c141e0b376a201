/*
 * Shows a consent dialog with an intro paragraph and a second paragraph whose two bracketed titles
 * are colored, clickable links. Everything is built in onCreate, and the two buttons report the
 * user's choice through the optional listener. Agree also closes the dialog, while disagree leaves
 * it open. Back finishes the owning activity instead of closing the dialog.
 */
package ConfirmDialog.ConfirmDialog.ui.ui.base.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.util.SpanUtils

class AgreementDialog : Dialog {
    /**
     * If this is null, the buttons give no callback, but agree still dismisses the dialog.
     */
    var listener : OnAgreementListener? = null
    constructor(ctx: Context):super(ctx){

    }

    //监听、回调
    interface OnAgreementListener{
        fun onDisagree()
        fun onAgree()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(2131493022)
        setCanceledOnTouchOutside(false)//这样设置点击外部dialog不消失
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window!!.setDimAmount(0.6f)
        val appName: CharSequence = context.getString(R.string.app_name)
        val bannerColor = Color.parseColor("#2A8BC2")

        val introText = findViewById<TextView>(R.id.tv_agreement_intro)
        // Segments are added in display order, each after applyLast with flag 0, and the sequence
        // ends with create.
        val spannedIntro = SpanUtils(introText)
        spannedIntro.applyLast()
        spannedIntro.flag = 0
        spannedIntro.text = "根据《常见类型移动互联网应用程序必要个人信息范围规定》，"
        spannedIntro.applyLast()
        spannedIntro.flag = 0
        spannedIntro.text = appName
        spannedIntro.applyLast()
        spannedIntro.flag = 0
        spannedIntro.text = "为实用工具类APP，基本功能服务为“拍摄水印、图片编辑等”，无须个人信息，即可使用基本功能服务。"
        spannedIntro.create()

        val agreement = findViewById<TextView>(R.id.tv_agreement)!!
        // A transparent highlight stops the link area from flashing a color when tapped.
        agreement.highlightColor = Color.TRANSPARENT
        val spanAgreeTv = SpanUtils(agreement)
        spanAgreeTv.applyLast()
        spanAgreeTv.flag = 0
        spanAgreeTv.text = "在您使用我们产品前，请仔细阅读"
        spanAgreeTv.applyLast()
        spanAgreeTv.flag = 0
        spanAgreeTv.text = "《隐私政策》"
        spanAgreeTv.foregroundColor = bannerColor
        // Both links use bannerColor, as the foreground color and as the color passed to their
        // span.
        spanAgreeTv.setClickSpan(PrivacyPolicySpan(this, bannerColor))
        spanAgreeTv.applyLast()
        spanAgreeTv.flag = 0
        spanAgreeTv.text = "和"
        spanAgreeTv.applyLast()
        spanAgreeTv.flag = 0
        spanAgreeTv.text = "《用户服务协议》"
        spanAgreeTv.foregroundColor = bannerColor
        spanAgreeTv.setClickSpan(AgreementSpan(this, bannerColor))
        spanAgreeTv.applyLast()
        spanAgreeTv.flag = 0
        spanAgreeTv.text = "全部条款。您同意隐私政策仅代表您已了解应用提供的功能。无须个人信息，即可使用基本功能服务。"
        spanAgreeTv.create()

        val cancel = findViewById<TextView>(R.id.tv_cancel)!!
        // Disagree only notifies, and the dialog stays open, so the listener must close or finish
        // as needed.
        cancel.setOnClickListener {
            listener?.onDisagree()
        }
        val agree = findViewById<TextView>(R.id.tv_agree)!!
        agree.setOnClickListener {
            listener?.onAgree()
            dismiss()

        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        //重写back按键事件，不让dialog消失
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val activity: Activity? = this.ownerActivity
            //返回 true 不关闭
            activity?.finish()
        }
        return true
    }
}

/*
 * Shows a full-width dialog anchored to the bottom of the screen, asking the user to confirm
 * revoking consent to the privacy policy and user agreement. initView sizes the window, pads the
 * container for the navigation bar and wires the confirm and cancel buttons. It then builds the
 * body text through SpanUtils on the content view. Confirm calls the optional listener and then
 * dismisses; cancel only dismisses.
 */
package app.main.feature.core.ui.user.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.util.SpanUtils
import app.main.feature.core.util.NavigationBarPadding
import app.core.ui.view.dialog.common.base.BaseDialog

class RevokeAgreementDialog(context: Context) : BaseDialog(context) {
    interface OnConfirmListener {
        fun onConfirm()
    }

    @JvmField
    var listener: OnConfirmListener? = null

    // Layout resource id of this dialog
    override fun getLayoutId(): Int = 2131492926

    override fun initView() {
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        // As in the other dialog, mActivity must be a non-null Activity or this cast throws.
        findViewById<FrameLayout>(R.id.fy_delete_user).also {
            NavigationBarPadding.bindLayout(
                mActivity as Activity, it
            )
        }

        // With no listener set, confirm just closes the dialog.
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        // The spans are built onto the content view itself
        findViewById<TextView>(R.id.tv_content).also {
            // The body is built from four fixed phrases with the app_name string placed between
            // each pair, so the name appears three times. Each phrase is preceded by reset() and
            // given flag 0.
            SpanUtils(it).apply {
                reset()
                text = "撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对";
                flag = 0
                append(context.getString(R.string.app_name))
                reset()
                text = "隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为";
                flag = 0
                append(context.getString(R.string.app_name))
                reset()
                text = "服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供";
                flag = 0
                append(context.getString(R.string.app_name))
                reset()
                text = "的服务。确定撤销?";
                // create() runs on the builder that apply returns, after all four phrases and
                // three names are queued.
                flag = 0
            }.create()
        }
    }

    override fun getShowAnimator(): AnimatorSet? = null

    override fun getDismissAnimator(): AnimatorSet? = null

    override fun getWidthRatio(): Float {
        return 1f
    }


}

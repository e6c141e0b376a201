/*
 * Shows a full-width dialog anchored to the bottom of the screen, asking the user to confirm
 * cancelling their account. The title, button label and body text depend on type. initView sizes
 * the window, pads the delete container for the navigation bar, fills in the texts and wires both
 * buttons. Confirm notifies listener and then dismisses; cancel only dismisses.
 */
package app.main.feature.core.ui.user.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.text.Html
import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.milavan.hzsc.camera.R
import app.main.feature.core.util.NavigationBarPadding
import app.core.ui.view.dialog.common.base.BaseDialog

/**
 * type is read only in initView when it picks which texts to show.
 */
class CancelAccountDialog(context: Context, @JvmField var type: Int) : BaseDialog(context) {
    interface OnConfirmListener {
        fun onConfirm()
    }

    @JvmField
    var listener: OnConfirmListener? = null

    // Layout resource id of this dialog
    override fun getLayoutId(): Int = 2131492924

    override fun initView() {
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        // mActivity must be a non-null Activity, or the cast throws before any text or button is
        // set up.
        findViewById<FrameLayout>(R.id.fy_delete).also {
            NavigationBarPadding.bindLayout(
                mActivity as Activity, it
            )
        }

        // Only the value 1 selects this wording; every other value, including 0, takes the else
        // branch.
        if (type == 1) {
            //注销
            findViewById<TextView>(R.id.tv_title).text = ("确认注销")
            findViewById<TextView>(R.id.tv_sure).text = ("确定")
            // The body is parsed as HTML so that the font tag colours the warning phrase red.
            findViewById<TextView>(R.id.tv_content).text = (Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销"))
        } else {
            findViewById<TextView>(R.id.tv_title).text = ("注销提示")
            findViewById<TextView>(R.id.tv_sure).text = ("注销")
            findViewById<TextView>(R.id.tv_content).text =
                (Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作</font>，操作之前请确认与账号相关的服务均可进行妥善处理"))
        }

        // A null listener still lets the dialog close; the callback runs before dismiss.
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    override fun getShowAnimator(): AnimatorSet? = null

    override fun getDismissAnimator(): AnimatorSet? = null

    override fun getWidthRatio(): Float = 1f
}

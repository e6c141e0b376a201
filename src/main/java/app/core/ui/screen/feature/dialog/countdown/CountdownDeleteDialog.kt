/*
 * Shows a cancelable confirmation dialog at a 0.8 width ratio with two buttons: cancel only
 * dismisses, while confirm notifies the optional listener and then dismisses.
 */
package app.core.ui.screen.feature.dialog.countdown

import android.app.Activity
import android.view.View
import app.core.ui.view.dialog.common.base.BaseDialog
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.imagetools.round.RoundTextView

class CountdownDeleteDialog(activity: Activity) : BaseDialog(activity) {
    /**
     * Set this before the user taps confirm; if it is null, confirming only closes the dialog.
     */
    var listener: OnConfirmListener? = null


    interface OnConfirmListener {
        fun onConfirm()
    }

    override fun initView() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        findViewById<RoundTextView>(R.id.countdown_tv_cancel).setOnClickListener { onCancelClick(it) }
        findViewById<RoundTextView>(R.id.countdown_tv_sure).setOnClickListener { onSureClick(it) }

    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onSureClick(view: View) {
        // The listener runs before dismiss, so its work happens while the dialog is still open.
        listener?.onConfirm()
        dismiss()
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    // layout resource id
    override fun getLayoutId(): Int {
        return 2131492925
    }
}

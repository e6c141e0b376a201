/*
 * Base for dialogs whose subclasses supply a layout ID, a width ratio and view setup, and may
 * supply show and dismiss animators. onCreate checks the layout ID, inflates it without a title
 * bar, makes the window background transparent, sets width and dim, blocks cancelling, then calls
 * initView. onAttachedToWindow reapplies the width and starts the show animator. dismiss plays the
 * dismiss animator and closes through dismissSuper when it ends, or closes at once when no
 * animator is given.
 */
package app.core.ui.view.dialog.common.base

import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Window
import android.view.WindowManager

// 2131755237: dialog theme style resource
abstract class BaseDialog(context: Context) : Dialog(context, 2131755237) {
    val mActivity: Context = context

    // Cấu hình chiều rộng
    abstract fun getWidthRatio(): Float

    // Phương thức để định nghĩa Layout Resource ID
    abstract fun getLayoutId(): Int

    // Phương thức Setup Views riêng cho từng dialog
    abstract fun initView()

    open fun getShowAnimator(): AnimatorSet? = null

    open fun getDismissAnimator(): AnimatorSet? = null

    var attachAnimator: AnimatorSet? = null
    private var dismissAnimator: AnimatorSet? = null
    val displayMetrics: DisplayMetrics = context.resources.displayMetrics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A zero or negative ID throws before any view is inflated.
        if (getLayoutId() <= 0) {
            throw IllegalArgumentException("Layout resource ID must be defined")
        }

        // Window features must be requested before setContentView, so this order cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())

        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes = attributes.apply {
                width = dialogWidth()
                dimAmount = getDimAmount()
            }
        }

        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initView()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        window?.attributes = window?.attributes?.apply {
            width = dialogWidth()
        }

        attachAnimator = getShowAnimator()
        attachAnimator?.apply {
            addListener(createListener(
                onRepeat = { dismissSuper() }
            ))
            start()
        }
    }

    /**
     * The real close is deferred to the animator's end or repeat callback, so the dialog stays
     * visible while the animation runs.
     */
    override fun dismiss() {
        dismissAnimator = getDismissAnimator()
        val animator = dismissAnimator
        if (animator == null) {
            super.dismiss()
            return
        }
        animator.addListener(createListener(
            onEnd = { dismissSuper() },
            onRepeat = { dismissSuper() }
        ))
        animator.start()
    }

    /**
     * Calls Dialog.dismiss directly, skipping the animated override.
     */
    fun dismissSuper() = super.dismiss()

    /**
     * Ratio 0.8 on a 1080 px wide screen gives 864 px; ratio 0 or below wraps content, 1 or above
     * fills the parent.
     */
    fun dialogWidth(): Int {
        val width = getWidthRatio()
        return when {
            width <= 0f -> WindowManager.LayoutParams.WRAP_CONTENT
            width >= 1f -> WindowManager.LayoutParams.MATCH_PARENT
            else -> (displayMetrics.widthPixels * width).toInt()
        }
    }

    open fun getDimAmount(): Float = 0.5f

    companion object {
        /**
         * Callbacks left unset default to doing nothing.
         */
        private fun createListener(
            onStart: (Animator) -> Unit = {},
            onEnd: (Animator) -> Unit = {},
            onRepeat: (Animator) -> Unit = {},
            onCancel: (Animator) -> Unit = {}
        ) = LambdaAnimatorListener(
            onStart = onStart,
            onEnd = onEnd,
            onRepeat = onRepeat,
            onCancel = onCancel
        )
    }
}

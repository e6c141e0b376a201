/*
 * Builds one Animator.AnimatorListener from four plain functions, so callers need no anonymous
 * object. All four are required, so a caller that ignores an event passes an empty lambda.
 */
package app.core.ui.view.dialog.common.base

import android.animation.Animator

// An Animator.AnimatorListener that forwards each callback to one of four lambdas.
class LambdaAnimatorListener(
    private val onStart: (Animator) -> Unit,
    private val onEnd: (Animator) -> Unit,
    private val onRepeat: (Animator) -> Unit,
    private val onCancel: (Animator) -> Unit
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) = onStart(animation)
    override fun onAnimationEnd(animation: Animator) = onEnd(animation)
    override fun onAnimationRepeat(animation: Animator) = onRepeat(animation)
    override fun onAnimationCancel(animation: Animator) = onCancel(animation)
}

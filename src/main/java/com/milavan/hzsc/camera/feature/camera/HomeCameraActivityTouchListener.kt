/*
 * Lets the user drag a view by changing its left and top margins, keeping it inside a box whose
 * size comes from the shared IntRefs. The final position is written into the activity's markMode.
 * Each move event applies only the change since the previous event.
 */
package com.milavan.hzsc.camera.feature.camera

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlin.jvm.internal.Ref

class HomeCameraActivityTouchListener(private val boundsX: Ref.IntRef, private val boundsY: Ref.IntRef, private val activity: HomeCameraActivity) : View.OnTouchListener {

    private var lastRawX: Int = 0
    private var lastRawY: Int = 0

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastRawX = event.rawX.toInt()
                lastRawY = event.rawY.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                // Deltas use raw screen coordinates, which do not shift when the view itself
                // moves. For example, rawX 300 after 280 moves the view 20 pixels right.
                val dx = event.rawX.toInt() - lastRawX
                val dy = event.rawY.toInt() - lastRawY

                lastRawX = event.rawX.toInt()
                lastRawY = event.rawY.toInt()

                val layoutParams = v.layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    val left = layoutParams.leftMargin + dx
                    if (left < 0) {
                        layoutParams.leftMargin = 0
                    } else {
                        // Clamps the margin to the range 0 to boundsX minus the view width. For
                        // example, with bounds 1080 and width 200, a left of 950 becomes 880.
                        if (left > boundsX.element - v.measuredWidth) {
                            layoutParams.leftMargin = boundsX.element - v.measuredWidth
                        } else {
                            layoutParams.leftMargin = left
                        }
                    }

                    val top = layoutParams.topMargin + dy
                    if (top < 0) {
                        layoutParams.topMargin = 0
                    } else {
                        if (top > boundsY.element - v.measuredHeight) {
                            layoutParams.topMargin = boundsY.element - v.measuredHeight
                        } else {
                            layoutParams.topMargin = top
                        }
                    }

                    // markMode must be non-null while dragging, or this line throws.
                    activity.markMode!!.left = layoutParams.leftMargin
                    activity.markMode!!.top = layoutParams.topMargin

                    v.layoutParams = layoutParams
                }
            }
        }
        // Returning true consumes every event, so the later move events keep arriving.
        return true
    }
}

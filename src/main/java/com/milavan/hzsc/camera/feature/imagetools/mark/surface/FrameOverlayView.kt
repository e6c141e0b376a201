/*
 * Keeps one crop rectangle in view pixels, which the user moves or resizes by touch and other code
 * reads back as a copy. onSizeChanged resets it to the middle of the view. onDraw dims everything
 * outside it and strokes its border. On ACTION_DOWN, onTouchEvent uses cornerAt to choose between
 * a corner resize and a whole-frame move. lastX, lastY and corner are set on down and used by each
 * following move.
 */
package com.milavan.hzsc.camera.feature.imagetools.mark.surface

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The crop frame over PhotoCropView: the outside is dimmed, a drag inside moves the frame and a
 * drag near a corner resizes it. getFrameRect() is in this view's coordinates.
 */
class FrameOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val frame = RectF()
    /**
     * How close, in pixels, a touch must be to a corner to grab it: 24dp is 72 px at density 3.
     */
    private val touchSlop = 24 * resources.displayMetrics.density
    /**
     * The smallest width and height a corner drag may leave.
     */
    private val minSize = 48 * resources.displayMetrics.density
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val dimPaint = Paint().apply { color = 0x99000000.toInt() }
    private val path = Path()
    private var lastX = 0f
    private var lastY = 0f
    private var corner = -1

    /**
     * Returns a copy, so callers cannot change the live frame.
     */
    fun getFrameRect(): RectF = RectF(frame)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Every size change resets the frame and discards user edits: a 1000x800 view gives (100,
        // 80, 900, 720).
        frame.set(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f)
    }

    override fun onDraw(canvas: Canvas) {
        path.reset()
        // Even-odd filling turns the inner frame rectangle into a hole in the dimmed full-view
        // rectangle.
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        path.addRect(frame, Path.Direction.CW)
        canvas.drawPath(path, dimPaint)
        canvas.drawRect(frame, borderPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
                corner = cornerAt(event.x, event.y)
                // Returning false for a down outside the frame and its corners lets the gesture go
                // elsewhere, so no moves arrive for it.
                return corner >= 0 || frame.contains(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - lastX
                val dy = event.y - lastY
                lastX = event.x
                lastY = event.y
                if (corner < 0) {
                    // The offset is clamped so the frame stays inside the view: with left = 10, dx
                    // = -30 becomes -10.
                    frame.offset(
                        dx.coerceIn(-frame.left, width - frame.right),
                        dy.coerceIn(-frame.top, height - frame.bottom)
                    )
                } else {
                    // Corners 0 and 2 move the left edge and 1 and 3 the right; 0 and 1 move the
                    // top. Each edge stays within the view and at least minSize from the opposite
                    // edge.
                    if (corner == 0 || corner == 2) frame.left = (frame.left + dx).coerceIn(0f, frame.right - minSize)
                    else frame.right = (frame.right + dx).coerceIn(frame.left + minSize, width.toFloat())
                    if (corner < 2) frame.top = (frame.top + dy).coerceIn(0f, frame.bottom - minSize)
                    else frame.bottom = (frame.bottom + dy).coerceIn(frame.top + minSize, height.toFloat())
                }
                invalidate()
            }
        }
        return true
    }

    /** 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, -1 none. */
    private fun cornerAt(x: Float, y: Float): Int {
        val xs = floatArrayOf(frame.left, frame.right, frame.left, frame.right)
        val ys = floatArrayOf(frame.top, frame.top, frame.bottom, frame.bottom)
        for (i in 0..3) if (Math.abs(x - xs[i]) < touchSlop && Math.abs(y - ys[i]) < touchSlop) return i
        return -1
    }
}
